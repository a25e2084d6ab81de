/*
 * Lazily created single instance that filters messages by a numeric level and publishes the ones
 * it accepts as local broadcasts, using the context stored by setContext. addLog builds a line
 * with a timestamp and the nearest calling frame from this package outside PFULog, while
 * printExceptionLog builds the exception message followed by its stack frames.
 */
package com.belnonex.pfu.mobile.device;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Date;

class PFULog {
	private static PFULog m_mylog = null;
	private static Context m_appContext = null;
	/**
	 * Defaults to ERROR, so only messages logged at levels 0 and 1 pass until the level is
	 * changed.
	 */
	private int m_logLevel = LOG_LEVEL_ERROR;

	public static final int LOG_LEVEL_NOLOG = 0;
	public static final int LOG_LEVEL_ERROR = 1;
	public static final int LOG_LEVEL_INFO	= 2;
	public static final int LOG_LEVEL_DEBUG	= 3;

	public static PFULog getInstance(){
		PFULog myLog;
		if (m_mylog == null){
			m_mylog = new PFULog();
			myLog = m_mylog;
		}else{
			myLog = m_mylog;
		}
		return myLog;
	}

	public static void setContext(Context context){
		m_appContext = context;
	}

	public void setLogLevel(int level){
		// Values outside 0..3 are ignored; for example, 5 leaves the current level unchanged.
		if(level >= LOG_LEVEL_NOLOG && level <= LOG_LEVEL_DEBUG) {
			this.m_logLevel = level;
		}
	}

	public int getLogLevel() {
		return m_logLevel;
	}

	public void addLog(String tag ,String message, int level){
		// Lower numbers are more severe: with the level at INFO (2), a DEBUG (3) message returns
		// here.
		if (level > this.m_logLevel) {
			return;
		}
		printLogToFile(tag,message);
	}

	public void printExceptionLog(Throwable e,int level){
		if (level > this.m_logLevel) {
			return;
		}
		if(e == null){
			return;
		}

		StackTraceElement s[] ;
		String tempLog;

		if(e.getMessage()!=null){
			tempLog = "Throw an Exception : Message " + e.getMessage();
		}else{
			tempLog = "Throw an Exception : ";
		}
		s = e.getStackTrace();

		// Each frame goes on its own line, prefixed with "at ".
		for (int i=0; i<s.length; i++ ) {
			tempLog = tempLog + "\n"  + "at" + " " + s[i].toString();
		}

	 	//Broadcast the log message.
	 	LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(m_appContext);
		Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.PfuLogOutput.msg");
		intent.putExtra("com.belnonex.pfu.mobile.device.notify.PfuLogOutput.data", tempLog);
		localBroadcastManager.sendBroadcast(intent);
	}


	private void printLogToFile(String tag,String message){

		Date currentDate =  new Date() ;
		String time = null;
		try{
			// If formatting throws, time stays null and the string concatenation below prints
			// "null".
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS") ;
			time = dateFormat.format(currentDate);
		}catch(Throwable t){
		}

		String method = "";
		String className ="";
		int lineNumber = -1;

		StackTraceElement s[] = Thread.currentThread().getStackTrace();
		for (int i=0; i<s.length; i++ ) {
			// The first frame from this package that is not PFULog is taken as the caller; if none
			// matches, className and method stay empty and lineNumber stays -1.
			if (s[i].getClassName().contains("com.belnonex.pfu.mobile.device") && !s[i].getClassName().contains("PFULog")){
				lineNumber = s[i].getLineNumber();			//Get the line number
				method = s[i].getMethodName();				//Get the method name
				className = s[i].getClassName();			//Get the class name
				break;
			}
		}
		
	    String printLog;
		// A null or empty tag is left out of the line.
		if(tag == null || "".equals(tag)){
			printLog = "at" + " " + className +  "."  + method + " (" + time + " " + message + ")" + "(Line:" + lineNumber + ")";
		}else{
			printLog = "at" + " " + className +  "."  + method + " (" + time + " " + tag + " " + message + ")" + "(Line:" + lineNumber + ")";
		}

		//Broadcast the log message.
	 	LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(m_appContext);
		Intent intent = new Intent("com.belnonex.pfu.mobile.device.notify.PfuLogOutput.msg");
		intent.putExtra("com.belnonex.pfu.mobile.device.notify.PfuLogOutput.data", printLog);
		localBroadcastManager.sendBroadcast(intent);

	}
}
