/*
 * Downloads files over HTTP from remoteRoot into localRoot and appends each verified name to the
 * record file at recordPath. run fetches files over multiDownSize one at a time. At the first
 * smaller file, it hands every remaining index to up to multiThreadNum MultiDown batches, which
 * call singleDown and then checkFinish. All state is static and shared by these threads; a
 * DownData flag marks each file settled, and allFinish runs once all are settled.
 */
package com.lab.backdown;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

class SimpleDown implements Runnable{
	
	/**
	 * Files over this many bytes (1 MiB) are fetched serially and recorded at once; it is also the
	 * pooled byte total that triggers a record write.
	 */
	static long   multiDownSize = 1024*1024;
	static long   bucketMax     = 1024*1024*2; //采用缓存方式，当缓存超过一定值，才写文件
	static int    multiThreadNum = 10;
	public static String remoteRoot;
	public static String localRoot;
	public static String recordPath;
	public static String[] abNameArr;
	public static long[]   abSizeArr;
	/**
	 * Keyed by name; a repeated name keeps one entry, so settled counts are compared with the
	 * number of distinct names.
	 */
	static Hashtable<String,DownData> downInfo;
	static List<String> batchSucList;
	static long         batchSucSize;
	static List<Thread> threadList;
	static boolean isFinish;
	
	/**
	 * flag values: 0 not started, 3 in progress, 1 size matched and name recorded or pooled, 2 failed.
	 * prg counts bytes read.
	 */
	class DownData {
		public String name;
		public long   size;
		public long   prg;
		public int    flag;
		public DownData(String n,long s){
			name = n;
			size = s;
			prg  = 0;
			flag = 0; //init ok,not yet down
		}
	}
	
	public SimpleDown() {
		isFinish = false;
		// Needs abNameArr and abSizeArr already set; resets the shared state, discarding any
		// previous download's progress.
		downInfo = new Hashtable<String,DownData>(abNameArr.length);
		for(int i=0; i<abNameArr.length; i++){
			downInfo.put(abNameArr[i], new DownData(abNameArr[i],abSizeArr[i]));
		}
		batchSucList  = new ArrayList<String>();
		batchSucSize  = 0;
		threadList = new ArrayList<Thread>();
		makeDirs();
	}
	
	public void clear(){
		synchronized(this) {
			// Batch threads stop at their next interrupt check; the list is emptied under the lock
			// checkFinish also takes.
			if( threadList.size() > 0 ){
				for(Thread t : threadList){
					t.interrupt();
				}
				threadList.clear();
			}
		}
	}
	
	public void getDownData(RetData data){
		long tmpSize    = 0;
		int  tmpDownIdx = 0;
		DownData d;
		Iterator<DownData> it = downInfo.values().iterator();
		while(it.hasNext()) {
			d = it.next();
			// Success (1) and failure (2) both count as settled; prg is summed for every file, so
			// partial downloads add their bytes too.
			if( d.flag == 1 || d.flag == 2 ){
				tmpDownIdx++;
			}
			tmpSize += d.prg;
		}
		// For example, with 5 files all settled but allFinish not yet done, idx is reported as 4.
		if( !isFinish && tmpDownIdx == downInfo.size() ){ //! 备查：下载完成前 idx 不要为最大值
			tmpDownIdx--;
		}
		data.idx  = tmpDownIdx;
		data.size = tmpSize;
	}
	
	@Override
	public void run() {
		
		byte[] bytes = new byte[1024*500];
		// clear() interrupts this thread and the batch threads; an interrupted one starts nothing more.
		for (int i=0; i<abNameArr.length && !Thread.currentThread().isInterrupted(); i++) {
			long size = abSizeArr[i];
			if( size > multiDownSize ){ //大件串行下载
				singleDown(abNameArr[i],size,bytes);
			}else { //小件分批多线程下载
				// All remaining indexes, large ones included, are split into batches of ceil(total
				// / multiThreadNum). With 25 files left from index 0, batch is 3: ranges 0~2, 3~5,
				// up to 21~23, then 24~24 clipped to lastIdx, nine threads.
				int total = abNameArr.length-i;
				int batch = (total + multiThreadNum - 1) / multiThreadNum;
				int lastIdx = abNameArr.length - 1;
				for (int j=0; j<multiThreadNum; j++) {
					int start = i;
					int end   = start + batch - 1;
					boolean isLast = false;
					if (end > lastIdx){
						isLast = true;
						end    = lastIdx;
					}
					System.out.println("[multi down] "+start+" ~ "+end);
					Thread thread = new Thread(new MultiDown(start,end,this));
					threadList.add(thread);
					if (isLast){
						break;
					}
					i = end + 1;
					if (i > lastIdx) {
	                    break;
	                }
				}
				break;
			}
		}
		// Batches are only created above and started below, so an interrupt before this point
		// starts none of them.
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		if (threadList.size() > 0) {
			for (Thread iter : threadList) {
				iter.start();
			}
		}else {
			// With no small file there are no batches to call checkFinish, so this thread finishes
			// the download itself.
			allFinish();
		}
	}
	
	public void checkFinish(){
		synchronized(this) {
			DownData d;
			// Each batch calls this as it ends; the lock on this instance makes the count and
			// allFinish run one batch at a time.
			int tmpDownIdx = 0;
			Iterator<DownData> it = downInfo.values().iterator();
			while(it.hasNext()) {
				d = it.next();
				if( d.flag == 1 || d.flag == 2 ){
					tmpDownIdx++;
				}
			}
			// Runs allFinish once, when every file is settled, whether it succeeded or failed. Two
			// batches can both see every file settled, so a finished download is not finished again.
			if( !isFinish && tmpDownIdx == downInfo.size() ){
				allFinish();
			}
		}
	}
	
	private void allFinish(){
		//! 因为多线程凑大包的关系，可能不是所有文件都下完了就 batchRecord
		//! 需要手动 batchRecord 一次
		synchronized(batchSucList) { batchRecord(); }
		// Counts files whose flag is not 1, that is failures, and logs it with the total.
		int errcnt = 0;
		DownData d;
		Iterator<DownData> it = downInfo.values().iterator();
		while(it.hasNext()) {
			d = it.next();
			if( d.flag != 1 ){
				errcnt++;
			}
		}
		// Set only after the final record write, so getDownData reports the last index only once
		// all names are written.
		isFinish = true;
		System.out.println( String.format("下载完成，总下载数：%d，错误文件数：%d", abNameArr.length, errcnt) );
	}
	
	void makeDirs(){
		for(int i=0; i<abNameArr.length; i++){
			String fullPath = combinePath(localRoot,abNameArr[i]);
			File   file = new File(fullPath);
			File   p    = file.getParentFile();
			if( !p.exists() ){
				p.mkdirs();
			}
		}
	}
	
	public static String combinePath(String path1, String path2){
		return String.format("%s/%s", path1, path2);
	}
	
	public static void singleDown(String fileName, long fileSize, byte[] bytes){
		// URLEncoder applies form encoding and turns spaces into '+' and '/' into %2F. The URL path
		// needs %20 instead, and keeps the slashes of a name in a subfolder.
		String fullUrl  = combinePath(remoteRoot,URLEncoder.encode(fileName)).replaceAll("\\+", "%20").replace("%2F", "/");
		String fullPath = combinePath(localRoot,fileName);
		
		DownData d = downInfo.get(fileName);
		d.flag = 3;
		FileOutputStream fos = null;
		InputStream input  = null;
		ByteArrayOutputStream bos = null;
		boolean suc = false;
		try {
			
			File file = new File(fullPath);
			if( file.exists() ){
				file.delete();
			}
			fos = new FileOutputStream(file,true);
			
			URL url = new URL(fullUrl);
			HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
			input = urlCon.getInputStream();
			
			bos = new ByteArrayOutputStream();
			
			int len = 0;
			// An interrupt ends the loop early, leaving prg short of fileSize unless every byte
			// was already read.
			while (!Thread.currentThread().isInterrupted() && (len = input.read(bytes)) != -1) {
				bos.write(bytes, 0, len);
				d.prg += len;
				// With full 512000-byte reads, a 5 MiB file goes to disk as two 2560000-byte
				// pieces and a final 122880.
				if( bos.size() > bucketMax ){
					fos.write(bos.toByteArray());
					bos.reset();
				}
			}
			if( bos.size() > 0 ){
				fos.write(bos.toByteArray());
			}
			
			// Success needs the byte count to equal the expected size exactly. The flag stays 3
			// either way: it becomes 1 below once the name is recorded or pooled, otherwise 2.
			if( d.prg != fileSize ){
				System.err.println("[down err 1] size not match! <"+fileName+"> down: "+d.prg+", total: "+fileSize);
			}else {
				suc = true;
			}
			
		} catch (Exception e) {
			System.err.println("[down err 2] <"+fileName+">");
			e.printStackTrace();
		} finally {
			
			try {
				
				// The streams close before the flag is set, so a close failure reaches the catch
				// below and marks even a complete file failed.
				if( null != fos )   fos.close();
				if( null != bos )   bos.close();
				if( null != input ) input.close();
				
				if( suc ){
					synchronized(batchSucList) {
						if( d.size > multiDownSize ) { //大件直接记录
							setRecord( String.format("%s,", fileName) );
						}else {
							// Once the pooled expected bytes exceed multiDownSize, all pooled
							// names go out in one append, e.g. "a.png,b.png,", and the pool
							// restarts.
							batchSucList.add(fileName);
							batchSucSize += fileSize;
							if( batchSucSize > multiDownSize ) {
								batchRecord();
								batchSucSize = 0;
								batchSucList.clear();
							}
						}
						// Settled only now, so checkFinish never runs allFinish before this name
						// is recorded or pooled.
						d.flag = 1;
					}
				}else {
					d.flag = 2;
				}
				
			}catch(Exception ex){
				System.err.println("[down err 3] <"+fileName+">");
				ex.printStackTrace();
				d.flag = 2;
			}
			
		}
		
	}
	
	/**
	 * Callers hold the batchSucList lock and clear the list themselves; each name is followed by a
	 * comma.
	 */
	static void batchRecord(){
		int size = batchSucList.size();
		if( size > 0 ){
			String str = "";
			for( int i=0; i<size; i++ ){
				str += String.format("%s,", batchSucList.get(i));
			}
			setRecord(str);
		}
	}
	
	/**
	 * A failed write is only logged, so the file still ends with flag 1.
	 */
	static void setRecord(String str){
		FileOutputStream fos = null;
		try {
			File  file = new File(recordPath);
			File  p = file.getParentFile();
			if( !p.exists() ){
				p.mkdirs();
			}
			fos = new FileOutputStream(file,true);
			fos.write(str.getBytes());
			System.out.println("[down + record suc] "+str);
		}catch(Exception ex){
			System.err.println("[record err 1] <"+str+">");
			ex.printStackTrace();
		}finally{
			try{
				if( null != fos ) fos.close();
			}catch(Exception ex){
				System.err.println("[record err 2] <"+str+">");
				ex.printStackTrace();
			}
		}
	}
	
}
