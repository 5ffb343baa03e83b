/*
 * Downloads a list of files one after another on the AsyncTask worker thread, writing each one
 * under its own path and reporting to a DownloadListener. For each item, doInBackground calls init
 * to store the content length in the shared total field, then download to stream the body into the
 * file. Chunk progress goes through publishProgress, while item completion and errors are posted
 * through a static Handler. Clearing the volatile running flag, whether by cancel or on a failure,
 * stops the whole run.
 */
package com.obsalio.ring.offline;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import cn.dramerix.tools.Frequency;
import cn.dramerix.tools.Log;
import cn.dramerix.tools.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * The result type is the same list that was passed in, so onPostExecute receives the items with
 * their index, total and complete values filled in.
 */
public class ZipDownload  extends AsyncTask<Void,Progress,List<Progress>>{
	private static final int MESSAGE_POST_ERROR = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;
	/**
	 * One handler is shared by all instances, and each message carries its ZipDownload so the
	 * result is dispatched to the instance that sent it.
	 */
	private static final InternalHandler sHandler=new InternalHandler();
	DownloadListener mListener;
	/**
	 * Volatile because cancel() writes it from another thread while the worker loops read it.
	 */
	private volatile boolean running;
	private List<Progress> list;
	/**
	 * Holds the current item's content length between init and download; zero or less means it is
	 * not yet known, which makes the retry loop call init.
	 */
	private int total;
	private Progress mCurrentProgress;
	
	public ZipDownload(List<Progress> list){
		this.list=list;
	}
	public void setDownloadListener(DownloadListener l){
		mListener=l;
	}
	@Override
	protected List<Progress> doInBackground(Void... params) {
		running=true;
		// With a null or empty list nothing is downloaded, and that same value reaches
		// onPostExecute.
		if(list==null || list.isEmpty()){
			running=false;
			return list;
		}
		int size=list.size();
		Progress p;
		for(int i=0;running && i<size;i++){
			p=list.get(i);
			mCurrentProgress=p;
			// The index lets onPostProgress tell the listener which position finished.
			mCurrentProgress.index=i;
			int count=0;
			// At most three init attempts are made for a positive length; for example, two
			// failures then success continue, but three failures post an error, clear running and
			// skip all remaining items.
			while(total<=0){
				init(p);
				count++;
				if(count>=3 && total<=0){
					running=false;
					error(new DownloadException("network error.."));
					break;
				}
			}
			if(!running){
				break;
			}
			// On success download resets total to 0, so the next item's retry loop calls init
			// again.
			download(p);
		}
		return list;
	}

	/**
	 * Issues a GET only to read the entity's Content-Length; an unknown length comes back negative
	 * and counts as a failed attempt, and exceptions are logged and leave total at 0.
	 */
	private int init(Progress p){
		String fileUrl = p.url;
		total=0;
		boolean flag = false;
		HttpURLConnection conn=null;
		try {
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);//set timeout
			HttpRequestBase request = new HttpGet(fileUrl);
			HttpResponse response = client.execute(request);
			total = (int) response.getEntity().getContentLength();
			client.getConnectionManager().shutdown(); // only the length is read; close the connection
		} catch (MalformedURLException e) {
			Log.e(e.getMessage(), e);
		} catch (IOException e) {
			Log.e(e.getMessage(), e);
		} finally {
			if(flag){
				conn.disconnect();
			}
		}
		
		return total;
	}
	private void download(Progress p){
		
		String fileName = p.fileName;
		String filePath = p.filePath;
		String fileUrl = p.url;
		boolean flag = false;
		
		HttpURLConnection conn=null;
		InputStream inStream = null;
		FileOutputStream outStream = null;
		RandomAccessFile rf=null;
		File file=null;
		try {
			// The directory is created if missing and the file is opened before connecting, so a
			// failed connection leaves an empty file that the finally block deletes.
			file = newFile(fileName, filePath);
			outStream = new FileOutputStream(file);
			Frequency frequency=new Frequency(600);
			
			URL url = new URL(fileUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(7000);
			
			// Copying the length into p lets the completeness check and the listener compare
			// complete against it.
			p.total=total;
			// The buffer is 100*1024 = 102400 bytes, so a 250000-byte file needs at least three
			// reads.
			int readSize=100*1024;
			inStream = conn.getInputStream();
			
			byte[] buf = new byte[readSize];
			int size = 0;
			while (0 < (size = inStream.read(buf))) {
				// Cancellation is checked after each read and before writing, so no data is
				// written after running is cleared.
				if(!running){
					break;
				}
				outStream.write(buf, 0, size);
				p.complete = p.complete + size;
				if(frequency.toRun() || running){
					publishProgress(p);
				}
			}
			if(!running){
				return; // 已取消：不完整的文件在finally中删除，不算下载完成
			}
			// A stream that ends early, say at 200000 of 250000 bytes, is reported as a network
			// error and its file is deleted.
			if(p.complete<p.total){
				throw new IOException("stream ended at "+p.complete+" of "+p.total+" bytes");
			}
			//publish 100% progress
			postProgress(p);
			// Only reached without an exception, cancel or short stream; the finally block then
			// keeps the file instead of deleting it.
			flag = true;
			total=0;
		} catch (MalformedURLException e) {
			error(new DownloadException(e.getMessage(),e));
			// Clearing running also ends the outer loop in doInBackground, so later items are not
			// downloaded.
			running=false;
		} catch (IOException e) {
			error(new DownloadException("network error..",e));
			running=false;
		}finally {
			StreamUtil.closeSilently(inStream);
			StreamUtil.closeSilently(outStream);
			StreamUtil.closeSilently(rf);
			// A failed, cancelled or short file is deleted.
			if(!flag && file!=null && file.exists()){
				file.delete();
			}
			if(conn!=null){
				conn.disconnect();
			}
		}
	}
	private File newFile(String fileName, String filePath) {
		File destDir = new File(filePath);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		return new File(filePath, fileName);
	}
	
	/**
	 * publish current progress<br />
	 * don't necessary to call this method
	 */
	public void onManualProgress(){
		if(mCurrentProgress!=null){
			publishProgress(mCurrentProgress);
		}
	}
	@Override
	protected void onProgressUpdate(Progress... values) {
		if(mListener!=null){
			mListener.onProgress(values[0]);
		}
	}

	/**
	 * post the error to the main thread through the handler
	 * @param exception
	 */
	private void error(DownloadException exception){
		// The error is routed through sHandler rather than publishProgress so onError runs on the
		// handler's thread.
		sHandler.obtainMessage(MESSAGE_POST_ERROR, new DownloadResult(this, null, exception)).sendToTarget();
	}
	/**
	 * Called only from InternalHandler, on the handler's thread.
	 */
	private void onError(DownloadException exception){
		if(mListener!=null){
			mListener.onError(exception);
		}
	}
	/**
	 * post the completed progress to the main thread through the handler<br />
	 * @param progress
	 */
	private void postProgress(Progress progress){
		sHandler.obtainMessage(MESSAGE_POST_PROGRESS, new DownloadResult(this, progress, null)).sendToTarget();
	}
	/**
	 * Receives the 100% progress that download posts once an item is complete.
	 */
	protected void onPostProgress(Progress progress){
		if(mListener!=null){
			mListener.onPostProgress(progress.index,progress);
		}
	}
	@Override
	protected void onPostExecute(List<Progress> result) {
		if(mListener!=null){
			mListener.onPostExecute(result);
		}
	}
	/**
	 * cancel current downloading progress
	 */
	public void cancel(){
		// cancel(true) may interrupt the worker, and clearing running makes both loops exit at
		// their next check.
		cancel(true);
		running=false;
	}
	/**
	 * Exactly one of progress and error is non-null, depending on which message is sent.
	 */
	private static class DownloadResult {
		final ZipDownload loader;
        final Progress progress;
        final DownloadException error;

        DownloadResult(ZipDownload loader, Progress progress, DownloadException error) {
        	this.error=error;
            this.loader = loader;
            this.progress = progress;
        }
    }
	private static class InternalHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			final DownloadResult result=(DownloadResult) msg.obj;
			// Unknown message codes are ignored.
			switch (msg.what) {
			case MESSAGE_POST_ERROR:
				result.loader.onError(result.error);
				break;
				
			case MESSAGE_POST_PROGRESS:
				result.loader.onPostProgress(result.progress);
				break;
			default:
				break;
			}
		}
		
	}
}
