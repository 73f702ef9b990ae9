/*
 * Runs a file-list download on a background thread and lets the caller poll or stop it. The
 * arguments go into SimpleDown's static fields before it is constructed, since its constructor
 * reads them; after clear both getters return 0.
 */
package com.lab.backdown;

public class Downloader {
	
	RetData retData;
	Thread thread = null;
	SimpleDown downObj = null;
	
	public void downloadFiles(String localRoot, String remoteRoot, String[] abNameArr, long[] abSizeArr, String recordPath){
		System.out.println("---android start downloadFiles---");
		SimpleDown.recordPath  = recordPath;
		SimpleDown.localRoot  = localRoot;
		SimpleDown.remoteRoot = remoteRoot;
		SimpleDown.abNameArr  = abNameArr;
		SimpleDown.abSizeArr  = abSizeArr;
		
		retData = new RetData();
		downObj = new SimpleDown();
		thread = new Thread(downObj);
		thread.start();
	}
	
	public void clear(){
		if( null != thread ){
			thread.interrupt();
			thread = null;
			downObj.clear();
			downObj = null;
			retData = null;
		}
	}
	
	public long getDownSize(){
		if( null != downObj ){
			downObj.getDownData(retData);
			return retData.size;
		}
		return 0;
	}
	
	/**
	 * Returns the count filled in by the last getDownSize call; it does not refresh it.
	 */
	public int getDownIdx(){
		if( null != downObj ){
			return retData.idx;
		}
		return 0;
	}
	
}
