/*
 * Sends action and crash logs to a server, running each upload on its own new thread and then
 * handing the outcome to a synchronized after-step on the same instance. Action entries are kept
 * one per line in action.log and are re-sent line by line. Crash entries go to crash.log and are
 * re-sent as one joined body. Both after-steps lock the same object, so action-file and crash-file
 * work never overlap either.
 */
package com.fendara.sdk.log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Posts log text to a server on a background thread. On failure the text is appended to a file
 * under defaultLocalDir/log. On success, earlier stored entries are re-sent. Storing and re-sending
 * run one at a time, so a replay neither deletes a line stored meanwhile nor overlaps another.
 */
public class UploadLog {
	private static final int TIME_OUT = 10*1000;
	private static final String CHARSET = "utf-8";
	private static final String TAG = "UploadLog";
	static UploadLog instance;
	
	/**
	 * Created lazily on the first call. The lock taken by the synchronized after-steps is this
	 * object, so file work is serialized only among callers that share one instance.
	 */
	public static UploadLog getInstance() {
		if(instance == null) {
			instance = new UploadLog();
		}
		return instance;
	}
	
	public void uploadLog(final String logStr, final String requestURL,
			final String defaultLocalDir) {
		// Returns at once and gives the caller no result; success or failure shows only in the log
		// files.
		new Thread() {
			public void run() {
				boolean isUploadSuccess = upload(logStr, requestURL);
				afterUploadLog(isUploadSuccess, logStr, requestURL, defaultLocalDir);
			}
		}.start();
	}
	
    /**
     * Returns true only when the reply parses as JSON whose errorCode string is "0":
     * {"errorCode":"0"} gives true and {"errorCode":"1"} gives false. Any exception, such as a bad
     * URL, a timeout, a non-JSON reply or a missing errorCode, is logged and gives false. A null
     * or empty logStr sends nothing and also gives false.
     */
    private boolean upload(String logStr, String requestURL) {
    	boolean isSuccess = false;
    	try{
        	URL url = new URL(requestURL);
        	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        	conn.setReadTimeout(TIME_OUT);
        	conn.setConnectTimeout(TIME_OUT);
        	conn.setDoInput(true);
        	conn.setDoOutput(true);
        	conn.setUseCaches(false);
        	conn.setRequestMethod("POST");
        	conn.setRequestProperty("Charset", CHARSET);
        	conn.setRequestProperty("connection", "keep-alive");
        	conn.setRequestProperty("Content-Type", "application/zip");

        	DataOutputStream outputSteam = null;
        	InputStream fis = null;
        	if(logStr != null && !logStr.equals("")) {
        		outputSteam = new DataOutputStream(
        				conn.getOutputStream());
        		InputStream stream = new ByteArrayInputStream(
        				logStr.getBytes("UTF-8"));
        		int len = -1;
        		byte[] bytes = new byte[1024];
        		while ((len = stream.read(bytes)) != -1) {
        			outputSteam.write(bytes, 0, len);
        		}
        		stream.close();
        		outputSteam.flush();
            	
            	// Reading the status makes the request complete. If the server answers with an
            	// error status, getInputStream throws and the method returns false.
            	conn.getResponseCode();
            	fis = conn.getInputStream();
            	StringBuffer res_buf = new StringBuffer();
            	int ch_;
            	// Each byte becomes one char, which is enough for an ASCII reply such as the
            	// errorCode JSON.
            	while((ch_=fis.read())!=-1) {
            		res_buf.append((char)ch_);
            	}
            	fis.close();
            	outputSteam.close();
            	conn.disconnect();
            	JSONObject obj = new JSONObject(res_buf.toString());
            	String result = obj.getString("errorCode");
        		if("0".equals(result)) {
        			isSuccess = true;
        		}
        	}
    	}catch(Exception ex) {
        	android.util.Log.e(TAG, "upload log error");
    	}
    	return isSuccess;
    }
    
	/**
	 * On failure, appends logStr and a line separator to action.log. The file holds one entry per
	 * line, so a logStr that contains line breaks comes back on replay as several separate
	 * uploads.
	 */
	private synchronized void afterUploadLog(boolean isUploadSuccess, 
			String logStr, String requestURL, String defaultLocalDir) {
		String log_dir = defaultLocalDir + File.separator 
		   		  + "log";
    	try{
    		File log = new File(log_dir + File.separator + "action.log");
	    	if(isUploadSuccess){
	    		if(!log.exists()) {return;}
	    		FileReader read = new FileReader(log);
	    		BufferedReader buffreader = new BufferedReader(read);
	    		String uploadStr = null;
	    		boolean isSuccess=false;
	    		List<String> failed = new ArrayList<String>();
	    		while((uploadStr = buffreader.readLine()) != null) {
	    			if(!uploadStr.equals("")){
	    				isSuccess = upload(uploadStr, requestURL);
	    				if(!isSuccess) {failed.add(uploadStr);}
	    			}
	    	    }
	    		buffreader.close();
	    		read.close();
	    		// Deleting only after every line has been tried keeps nothing but the failed
	    		// lines. The call below re-enters this lock on the same thread and takes the
	    		// append branch, so it does not recurse further.
	    		if (log.isFile()) {
	    			log.delete();
	    		}
	    		// Lines that failed again are stored anew for the next replay.
	    		for (String line : failed) {
	    			afterUploadLog(false, line, requestURL, defaultLocalDir);
	    		}
	    	} else {
	    		File dirfile = new File(log_dir);
	    		// mkdir creates only the last directory level. If defaultLocalDir is missing,
	    		// opening the stream throws, and the entry survives only as the error log line.
	    		if(!dirfile.exists()){dirfile.mkdir();}
	    		if(!log.exists()) {log = new File(dirfile.getPath()+File.separator+"action.log");}
		    	FileOutputStream fos = new FileOutputStream(log,true);
		    	// Written with the platform default charset, while upload sends UTF-8.
		    	fos.write(logStr.getBytes());
		    	fos.write(System.getProperty("line.separator").getBytes());
		    	fos.close();
	    	}
    	}catch(IOException io){
        	android.util.Log.e(TAG, "afterUploadLog error");
    	}
	}
	
	//*****************************************crash log******************************************/
	public void uploadCrashLog(final String logStr, final String requestURL,
			final String defaultLocalDir) {
		new Thread() {
			public void run() {
				boolean isUploadSuccess = upload(logStr, requestURL);
				afterUploadCrashLog(isUploadSuccess, logStr, requestURL, defaultLocalDir);
			}
		}.start();
		
	}
	
	/**
	 * On success, joins every line of crash.log with "\n" into one body, so lines "a" and "b" are
	 * sent as "a\nb\n". The file is deleted only if that single upload succeeds, so on failure it
	 * stays whole for the next try. On failure of the original upload, logStr is appended as in
	 * the action path.
	 */
	protected synchronized void afterUploadCrashLog(boolean isUploadSuccess, 
			String logStr, String requestURL, String defaultLocalDir) {
		String log_dir = defaultLocalDir + File.separator 
		   		  + "log";
    	try{
    		File log = new File(log_dir + File.separator + "crash.log");
    		if(isUploadSuccess){
	    		if(!log.exists()) {return;}
	    		FileReader read = new FileReader(log);
	    		BufferedReader buffreader = new BufferedReader(read);
	    		String uploadStr = null;
	    		String crashStr = "";
	    		while((uploadStr = buffreader.readLine()) != null) {
	    			crashStr = crashStr + uploadStr + "\n";
	    	    }
	    		boolean isSuccess = upload(crashStr, requestURL);
	    		buffreader.close();
	    		read.close();
	    		if (isSuccess && log.isFile()) {
		    			log.delete();
	    		}
	    	} else {
	    		File dirfile = new File(log_dir);
	    		if(!dirfile.exists()){dirfile.mkdir();}
		    		if(!log.exists()) {log = new File(dirfile.getPath()+File.separator+"crash.log");}
			    	FileOutputStream fos = new FileOutputStream(log,true);
			    	fos.write(logStr.getBytes());
			    	fos.write(System.getProperty("line.separator").getBytes());
			    	fos.close();
	    	}
    	} catch(IOException e) {
    		e.printStackTrace();
    	}
	}
}
