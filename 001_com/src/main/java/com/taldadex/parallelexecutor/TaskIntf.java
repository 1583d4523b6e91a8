/*
 * Unit of work driven by Task, which steps through it with hasNext and process and ends with
 * onYield or onComplete.
 */
package com.taldadex.parallelexecutor;

public interface TaskIntf {

	public boolean hasNext();
	public void process() throws Exception;
	public void onYield() throws Exception;
	public void onComplete() throws Exception;
	public String getName();
	
}
