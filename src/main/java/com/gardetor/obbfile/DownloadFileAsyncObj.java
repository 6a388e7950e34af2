/*
 * Downloads a list of part files over HTTP in batches of four parallel streams, then joins the
 * parts into one target file while computing its MD5. The constructor reads a stored resume index,
 * and doInBackground starts downloading at that index. After each completed batch it publishes the
 * next index, which onProgressUpdate saves, so a later run resumes at the first unfinished batch.
 * onPostExecute saves the complete marker and passes the MD5 to the plugin's current listener, or
 * reports failure to it.
 */
package com.gardetor.obbfile;

import android.os.AsyncTask;
import android.util.Log;

import com.syvonia.androidLibs.AndroidConstants;
import com.syvonia.corelib.DateUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class DownloadFileAsyncObj extends AsyncTask<String[], Integer, Boolean> {
	private String targetName; 	// merged obb file path
	private String targetFileName; 	// merged obb file name
	
	/**
	 * Number of parts fetched at once; each read round takes one buffer from every open stream.
	 */
	final int CON_NUM = 4;
	private String md5Val = null;
	private int orderStart = 0; 	// index. start
	private String writablepath; 	// directory for the partial testtN.obb files
	
	public DownloadFileAsyncObj(String epath, String targetPath, String targetFileName) {
		this.writablepath = epath;
		this.targetFileName = targetFileName;
		targetName = targetPath + File.separator + this.targetFileName;
		
		// A value saved by an earlier run, so a restarted task skips the batches it already
		// finished.
		orderStart = ObbFilePlugin.getInstance().obbFileGetPrefContinueIndex(targetFileName);
		Log.d("SMMPSDK", "SMMPSDK, DownloadFileAsyncObj. orderStart : " + orderStart + ", targetPath : " + targetPath + ", targetName : " + targetName);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String[]... params) {
		// 이미 모든 Download 가 완료 된 상태이면 패스함.
		// ContinueIndex 는 999999999 로 설정되어 있음.
		if(orderStart == AndroidConstants.DOWNLOAD_FILE_COMPLETE_INDEX) return true;
		
		// Total part count; counting from orderStart it must be a multiple of CON_NUM, otherwise
		// params[0][orderStart+i] goes out of range and the task returns false.
		int rangeOrder = params[0].length;	
		byte data[][] = new byte[CON_NUM][1024*4];
		int readLen[] = new int[CON_NUM];
		
		URL url[] = new URL[CON_NUM];
		HttpURLConnection connection[] = new HttpURLConnection[CON_NUM];
		InputStream input[] = new BufferedInputStream[CON_NUM];
		OutputStream output[] = new OutputStream[CON_NUM];
		String[] targetFilePath = new String[rangeOrder];
		for(int i=0; i<rangeOrder; i++){
			// Part i is always written to testt<i>.obb, so the merge below can find parts written
			// by earlier runs.
			targetFilePath[i] = writablepath + File.separator + "testt" + i + ".obb";
		}

		long TotalSizeKByte = 0;
		long curCompleteSizeKByte = 0;
		
		try {
			for(int i=0; i<CON_NUM; i++){
				url[i] = new URL(params[0][orderStart+i]);
				connection[i] = (HttpURLConnection) url[i].openConnection();
				connection[i].connect();
				
				input[i] = new BufferedInputStream(url[i].openStream());				
				output[i] = new FileOutputStream(targetFilePath[orderStart+i]);
			}
			// Assumes every part has the length of the first one: 1,000,000 bytes times 10 parts
			// gives 10,000 KB.
			TotalSizeKByte = ((long) connection[0].getContentLength() * rangeOrder) / 1000;	// under 1 KB, or no length given (-1): no progress
			
			while(true){
				for(int i=0; i<CON_NUM; i++){
					readLen[i] = input[i].read(data[i]);
					// Counts only positive reads, so a stream that has ended (-1) adds nothing
					// while the others keep reading.
					curCompleteSizeKByte += Math.max(readLen[i], 0);
					
					if (readLen[i] > 0) output[i].write(data[i], 0, readLen[i]);					
				}
				
				// Update ProgressBar
				publishProgress(0, TotalSizeKByte > 0 ? (int)(curCompleteSizeKByte/1000*100/TotalSizeKByte) : 0, 0);
								
				// A batch ends only when all four streams report end of stream in the same round;
				// streams that finish early keep returning -1 until then.
				if (readLen[0] == -1 && readLen[1] == -1 && readLen[2] == -1 && readLen[3] == -1) {
					for(int i=0; i<CON_NUM; i++){
			            if(output[i] != null){
			               output[i].flush();
			               output[i].close();
			            }
			            if(input[i] != null){
			               input[i].close();
			            }
			            if(connection[i] != null){
			               connection[i].disconnect();
			            }
					}
					// The advanced index is published below and saved by onProgressUpdate, so a
					// later failure resumes at the next unfinished batch; a batch that fails part
					// way is fetched again in full.
					orderStart += CON_NUM;
					
					// Set OrderIndex
					publishProgress(1, orderStart, 0);
					
					Thread.sleep(400);

					if(orderStart >= rangeOrder){
						break;
					}
					
					for(int i=0; i<CON_NUM; i++){
						url[i] = new URL(params[0][orderStart+i]);
						connection[i] = (HttpURLConnection) url[i].openConnection();
						connection[i].connect();
						
						input[i] = new BufferedInputStream(url[i].openStream());				
						output[i] = new FileOutputStream(targetFilePath[orderStart+i]);
						// Clears the -1 results so the end check cannot fire before the new
						// streams have been read.
						readLen[i] = 0;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally{
			Log.d("SMMPSDK", "SMMPSDK, this finally space");
			// Runs on both the success and failure paths, closing whatever streams and connections
			// are still held.
			for(int i=0; i<CON_NUM; i++){
				try{
					if(output[i] != null) output[i].close();
					if(input[i] != null) input[i].close();
				}catch(IOException e){
					e.printStackTrace();
				}
				if(connection[i] != null) connection[i].disconnect();
			}
		}

		// Merging reads every part from index 0, including parts downloaded in earlier runs.
		File targetFile = new File(targetName);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		MessageDigest md5 = null;
		String dateYMDHMS_Start = null;
		String dateYMDHMS_End = null;
		try {
			dateYMDHMS_Start = DateUtils.getDateFormat("yyyyMMddHHmmss");
			md5 = MessageDigest.getInstance("MD5");
			fos = new FileOutputStream(targetFile);
			int i=0;
			int len = 0;
			
			// 모든 testtN.obb 를 targetFile 로 merge 및  Digest.
			while(i < rangeOrder){
				fis = new FileInputStream(targetFilePath[i]);
				// data[0] is reused as the copy buffer, so the digest covers exactly the bytes
				// written to the target file.
				while( (len=fis.read(data[0])) >0){
					md5.update(data[0], 0, len);
					fos.write(data[0], 0, len);
				}
				fis.close();
				i++;
			}

			// Close
			fos.close();
			
			// End. Digest..
			byte[] b = md5.digest();
			int size = b.length;
			md5Val = "";
			for(i=0; i<size; i++){
				// Adding 0x100 forces three hex digits so substring(1) keeps a leading zero: byte
				// 0x0a gives 266, then "10a", then "0a".
				md5Val += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
			}
			
			// Remove testtN.obb files; stops at the first failure
			i=0;
			while(i < rangeOrder){
				try{
					new File(targetFilePath[i]).delete();
				}catch(Exception e){
					e.printStackTrace();
					break;
				}finally{
					i++;
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.d("SMMPSDK", "SMMPSDK, Merge Error(FileNotFoundException e) ");
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			Log.d("SMMPSDK", "SMMPSDK, Merge Error(IOException e) ");
			return false;
		} catch(Exception e){
			e.printStackTrace();
			Log.d("SMMPSDK", "SMMPSDK, Merge Error(Exception e) ");
			return false;
		} finally{
			try{
				if(fis != null) fis.close();
				if(fos != null) fos.close();
			}catch(IOException e){
				e.printStackTrace();
			}
			dateYMDHMS_End = DateUtils.getDateFormat("yyyyMMddHHmmss");
			Log.d("SMMPSDK", "SMMPSDK, Merge OBB and Md5. diff(" + DateUtils.getDifferenceMillis(dateYMDHMS_Start, dateYMDHMS_End, "yyyyMMddHHmmss") + "), startYMDHMS(" + dateYMDHMS_Start + "), endYMDHMS(" + dateYMDHMS_End + ")");
		}

		return true;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Case 0 carries a percentage for the listener; case 1 carries the next resume index to
		// save.
		switch(progress[0]){
		case 0:
			// Download Progress
			if(ObbFilePlugin.getInstance().getCurObbFileListener() != null){
				ObbFilePlugin.getInstance().getCurObbFileListener().ObbFileDownloadProgressListener(progress[1]);
			}
			break;
		case 1:
			// Current Download Index
			ObbFilePlugin.getInstance().obbFileSetPrefContinueIndex(targetFileName, progress[1]);
			break;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The saved complete index makes the next task return true at once from doInBackground.
		if(result){
			// 모든 다운로드 완료 표시로 999999999 를 index 로 저장.
			ObbFilePlugin.getInstance().obbFileSetPrefContinueIndex(targetFileName, AndroidConstants.DOWNLOAD_FILE_COMPLETE_INDEX);
			Log.d("SMMPSDK", "SMMPSDK, DownloadFileAsyncObj. Download File All Complete");
			
			if(ObbFilePlugin.getInstance().getCurObbFileListener() != null){
				ObbFilePlugin.getInstance().getCurObbFileListener().ObbFileDownloadCompleteListener(md5Val);
			}
		}else{
			if(ObbFilePlugin.getInstance().getCurObbFileListener() != null){
				ObbFilePlugin.getInstance().getCurObbFileListener().ObbFileDownloadFailListener();
			}
			// The logged index is the last saved batch boundary, where the next run will start.
			Log.d("SMMPSDK", "SMMPSDK, DownloadFileAsyncObj. continueIndex : " + ObbFilePlugin.getInstance().obbFileGetPrefContinueIndex(targetFileName));
		}
	}
}
