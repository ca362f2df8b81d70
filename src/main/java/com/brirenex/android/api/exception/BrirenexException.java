package com.brirenex.android.api.exception;

public class BrirenexException extends Exception{

	private String mResultMessage = null;
	
	public BrirenexException(){
	}
	
	public BrirenexException(String resultMessage){
		mResultMessage = resultMessage;
	}
	
	/**
	 * @return A technical message about what happened, or null if none was given.
	 */
	public String getResultMessage(){
		return mResultMessage;
	}
}
