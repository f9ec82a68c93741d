/*
 * Error whose stack trace is rebuilt so that the frames in the shared static prefixStackTrace come
 * first, followed by the captured frames minus the topmost one.
 */
package com.aliyun.nativecrash;

public class NativeError extends Error {

	private static final long serialVersionUID = 1L;
	
	static StackTraceElement[] prefixStackTrace = new StackTraceElement[] {};
	
	@Override
	public Throwable fillInStackTrace() {
		super.fillInStackTrace();
		StackTraceElement[] capturedTrace = getStackTrace();
		// The length drops by one because capturedTrace[0] is skipped below; for example, a prefix
		// of 2 and a capture of 5 gives 6 slots.
		StackTraceElement[] stackTraceNew = new StackTraceElement[prefixStackTrace.length + capturedTrace.length - 1];
		int index = 0;
		for(int i=0; i < prefixStackTrace.length; i++) {
			stackTraceNew[index++] = prefixStackTrace[i];
		}
		
		//去除fillInStackTrace
		for(int i = 1; i<capturedTrace.length; i++) {
			stackTraceNew[index++] = capturedTrace[i];
		}
		
		setStackTrace(stackTraceNew);
		return this;
	}
}
