/*
 * Fetches one byte range of a URL on its own thread and hands the data to an Event instead of
 * writing it. The range is [startPos, endPos) with endPos = startPos + allLength, and downLength
 * counts the bytes already received, so a resumed part asks only for the rest. Message what 0
 * carries each chunk with its absolute file offset, what 1 reports that the range ended normally,
 * and what 2 reports an exception with the position reached. Clearing isRun from another thread
 * ends the read loop after the current chunk and suppresses the what 1 message.
 */
package cn.com.mitano.vfilm.xh_zgwdy.downloadUtil;

import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {
	public int threadId = -1;	
	private boolean finish = false;
	public boolean isRun = true;	
	private Event event;
	private URL downUrl;
	private int downLength;
	private int startPos;
	private int endPos;	
	/**
	 * downLength starts at 0 here, so the whole range is fetched.
	 */
	public DownloadThread(Event downEvent, URL downUrl, int startPos,
			int allLength, int threadId) {
		this.downUrl = downUrl;
		this.startPos = startPos;
		event = downEvent;
		this.threadId = threadId;
		this.endPos = startPos + allLength;	
	}
	//断点续传的downLength应该有东西的
	public DownloadThread(Event downEvent, URL downUrl, int startPos,
			int allLength,int downLength, int threadId) {
		this.downUrl = downUrl;
		this.startPos = startPos;
		event = downEvent;
		this.threadId = threadId;
		this.downLength=downLength;
		this.endPos = startPos + allLength;	
	}

	public void run() {
		// A range that is already complete, e.g. startPos 0, downLength 500 and allLength 500,
		// does nothing and sends no message.
		if (startPos+downLength < endPos) {	
			try {
				// The end is inclusive: startPos 1000, downLength 200 and allLength 500 request
				// bytes 1200 to 1499. A null connection ends run with no message.
				HttpURLConnection http = Download.createHttpURLConnection(
						downUrl, startPos + downLength, endPos - 1);
				if (http != null) {
					InputStream inStream = http.getInputStream();
					// The buffer size comes from available() but is never below 1024 bytes.
					int len = inStream.available();
					if(len<1024){
						len=1024;
					}
					byte[] buffer = new byte[len];
					while (true) {
						int offset = inStream.read(buffer, 0, len);
						if (offset == -1 || !isRun) {
							break;
						}	
						// start is taken before downLength grows, so it is the file offset of
						// buffer[0]; offset is how many leading bytes of buffer are valid.
						int start=this.startPos + this.downLength;	
						this.downLength += offset;	
						Message msg = new Message();
						msg.what = 0;
						msg.getData().putInt("threadid", this.threadId);
						msg.getData().putByteArray("buffer", buffer);
						msg.getData().putInt("start", start);
						msg.getData().putInt("offset", offset);
						event.doMessage(msg);						
					}
					if(isRun){
						this.finish = true;
						Message msg = new Message();
						msg.what = 1;
						msg.getData().putInt("threadid", this.threadId);						
						event.doMessage(msg);
					}
					inStream.close();
				}
			} catch (Exception e) {
				// Reports the part's start, bytes received so far and total length, so the
				// progress reached survives the failure.
				Message msg = new Message();
				msg.what = 2;
				msg.getData().putInt("threadid", this.threadId);
				msg.getData().putInt("start", this.startPos);
				msg.getData().putInt("downLength", this.downLength);
				msg.getData().putInt("allLength", this.endPos-this.startPos);
				event.doMessage(msg);
		    	StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				Log.e("funtools", " sw ="+sw.toString());
			}			
		}
	}
	
	public boolean isFinish() {
		return finish;
	}
	public int getDownLength() {
		return downLength;
	}
	
	public void setDownLength(int downLength) {
		this.downLength = downLength;
	}
	public int getStartPos() {
		return this.startPos;
	}
	public int getLength(){
		return this.endPos-this.startPos;
	}
}
