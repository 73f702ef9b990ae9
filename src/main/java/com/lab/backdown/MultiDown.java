package com.lab.backdown;

class MultiDown implements Runnable {
	
	int    start;
	int    end;
	SimpleDown downObj;
	
	public MultiDown(int s, int e, SimpleDown o) {
		start = s;
		end   = e;
		downObj = o;
	}
	
	@Override
	public void run() {
		
		byte[] bytes = new byte[1024*500]; //可重复利用
		// Both ends are inclusive. One buffer is reused for every file. After clear() interrupts
		// the batch, it downloads and reports nothing more.
		for(int i=start; i<=end && !Thread.currentThread().isInterrupted(); i++){
			SimpleDown.singleDown(SimpleDown.abNameArr[i], SimpleDown.abSizeArr[i],bytes);
		}
		// Each batch reports in when it is done.
		if (!Thread.currentThread().isInterrupted()) {
			downObj.checkFinish();
		}
		
	}
	
}
