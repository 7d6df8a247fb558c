/*
 * Runs HTTP downloads identified by integer ids and exposes their results through getters that
 * take the id. A caller gets an id from Init, sets up the request with the setters, then calls
 * StartDownload. The request then runs as an AsyncTask on the thread pool, which starts a worker
 * thread running DownloadRunnable and waits for it for up to the request timeout. The worker fills
 * its own DownloadResult under its monitor, and onPostExecute replaces the Download's result with
 * it, so the getters report IN_PROGRESS until then. For an unknown id the getters return null, 0
 * or NOT_STARTED and the setters do nothing.
 */
package com.lannotro.ftt;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FTTHttpDownloadManager 
{
	/**
	 * getValue gives the integer that GetState returns, 0 to 5 in declaration order.
	 */
	public enum DownloadState 
	{
	    EHTTP_DOWNLOAD_STATE_NOT_STARTED(0),
	    EHTTP_DOWNLOAD_STATE_IN_PROGRESS(1),
	    EHTTP_DOWNLOAD_STATE_SUCCESS(2),
	    EHTTP_DOWNLOAD_STATE_FAIL(3),	    
	    EHTTP_DOWNLOAD_STATE_HTTP_ERROR(4),
	    EHTTP_DOWNLOAD_STATE_REDIRECT(5);
	
	    private final int value;
	    private DownloadState(int value) {this.value = value;}
	    public int getValue() {return value;}
	}

	private class DownloadRequest
	{
		/**
		 * Set by Download.start so that onPostExecute can find the Download whose result it
		 * replaces.
		 */
		private WeakReference<Download> owner = null;

		public String url;
		public boolean followRedirects;
		/**
		 * Used three times, each as timeoutSeconds*1000 ms: as the connect timeout, the read
		 * timeout and the limit for joining the worker thread.
		 */
		public int timeoutSeconds;
		/**
		 * An empty string means GET; any other value makes the request a POST with this text as
		 * its body.
		 */
		public String postData;
		public Map<String,String> headers;

		DownloadRequest()
		{
			url = null;
			followRedirects = false;
			timeoutSeconds = 30;
			postData = new String();
			headers = new HashMap<String, String>();
		}
	}
	
	private class DownloadResult
	{
		public byte	data[];		
		public String date;
		public int	responseCode;
		public String location;
		public String error;
		public int expectedSize;
		public DownloadState state;

		DownloadResult()
		{
			data = null;
			date = null;
			responseCode = 0;
			location = null;
			error = null;
			expectedSize = 0;
			state = DownloadState.EHTTP_DOWNLOAD_STATE_NOT_STARTED;
		}
		
		/**
		 * Unlike the constructor, this leaves location untouched and marks the download
		 * IN_PROGRESS.
		 */
		public void reset()
		{
			data = null;
			date = null;
			responseCode = 0;
			error = null;
			expectedSize = 0;
			state = DownloadState.EHTTP_DOWNLOAD_STATE_IN_PROGRESS;			
		}		
	}
	
	private class Download
	{
		private int	id;
		private DownloadRequest	request;
		private DownloadResult result;

		Download(int inId)
		{
			id = 0;
			request = new DownloadRequest();
			result = new DownloadResult();
			id = inId;
		}

		/**
		 * The task receives this same request object, not a copy, so setters called after start
		 * can still change what a download that has not yet read them sends.
		 */
		public void start(String inUrl)
		{
			// Set the owner to ourselves.
			request.owner = new WeakReference<Download>(this);

			request.url = inUrl;
			// Marks the result the getters see as IN_PROGRESS; it stays that way until
			// onPostExecute swaps in the worker's result.
			result.reset();
			DownloadTask task = new DownloadTask(request);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		private class DownloadRunnable implements Runnable
		{
			/**
			 * Written by run on the worker thread and read by getResult from the task thread,
			 * always under this runnable's monitor.
			 */
			DownloadResult result;
			final DownloadRequest request;

			public DownloadRunnable(DownloadRequest inRequest)
			{
				result = new DownloadResult();
				request = inRequest;
			}

			synchronized public DownloadResult getResult()
			{
				return result;
			}

			@Override
			public void run()
			{
				HttpURLConnection connection = null;
				InputStream inputStream = null;

				synchronized(this)
				{
					result.reset();
					// Starts as FAIL, so a path that reaches neither the success nor the HTTP
					// error assignment still reports a failure.
					result.state = DownloadState.EHTTP_DOWNLOAD_STATE_FAIL;	//fail by default, success after download.  
				}

				try
				{
					// create connection
					connection = (HttpURLConnection)new URL(request.url).openConnection();
					// disable compression
					connection.setRequestProperty("Accept-Encoding", "identity");
					connection.setRequestMethod((!request.postData.isEmpty())?"POST":"GET");
					connection.setConnectTimeout(request.timeoutSeconds*1000);
					connection.setReadTimeout(request.timeoutSeconds*1000);

					// Caller headers are applied after Accept-Encoding, so a caller value for that
					// name replaces identity.
					Iterator<String> keys = request.headers.keySet().iterator();
					while(keys.hasNext())
					{
						String key = keys.next();
						String data = request.headers.get(key);
						connection.setRequestProperty(key,data);
					}

					if(!request.postData.isEmpty())
					{
						connection.setRequestProperty("Content-length", request.postData.getBytes().length + "");
						connection.setDoInput(true);
						connection.setDoOutput(true);
						connection.setUseCaches(false);

						// The body is written before getResponseCode is called, because reading
						// the response code sends the request.
						OutputStream wr = connection.getOutputStream();
						wr.write(request.postData.getBytes("UTF-8"));
						wr.close();
					}

					// When redirects are not followed, a 3xx reply is returned as is and handled
					// by the non-200 branch below.
					connection.setInstanceFollowRedirects(request.followRedirects);

					// read the response code
					int responseCode = connection.getResponseCode();

					// Every code other than 200, including other 2xx codes and unfollowed
					// redirects, is stored as HTTP_ERROR together with the code.
					if (responseCode != HttpURLConnection.HTTP_OK)
					{
						inputStream = connection.getErrorStream();
						String errorString = "";
						if (inputStream != null)
						{
							StringBuilder inputStringBuilder = new StringBuilder();
		
							// The lines of the error body are joined without separators into the
							// error text.
							BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
							String line = bufferedReader.readLine();
							while(line != null)
							{
								inputStringBuilder.append(line);
								line = bufferedReader.readLine();
							}
		
							bufferedReader.close();
							
							errorString += inputStringBuilder.toString();
							
						}

						synchronized(this)
						{
							//http request did not succeed
							result.error = "mResponseCode=" + Integer.toString(responseCode) + " errorString="+errorString;
							result.responseCode = responseCode;
							result.state = DownloadState.EHTTP_DOWNLOAD_STATE_HTTP_ERROR;
						}
					}
					else
					{
						for(Map.Entry m:connection.getHeaderFields().entrySet())
						{
							DebugLog.debug("FTTHttpDownloadManager", "Key : " + m.getKey() + " ,Value : " + m.getValue());
						}

						//http request succeeded
						inputStream = new BufferedInputStream(connection.getInputStream());

						//read data
						int read = 0;
						// The body is read in 4096-byte chunks until end of stream, so data ends
						// up holding the whole response in memory.
						byte[] buffer = new byte[4096];
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						while ((read = inputStream.read(buffer)) != -1)
						{
							byteArrayOutputStream.write(buffer, 0, read);
						}

						synchronized(this)
						{
							//return http data
							result.responseCode = responseCode;
							result.date = connection.getHeaderField("Date");
							result.location = connection.getHeaderField("Location");
							// Taken from the Content-length header; it is 0 when the header is
							// missing or not a number.
							result.expectedSize = connection.getHeaderFieldInt("Content-length", 0);
							result.data = byteArrayOutputStream.toByteArray();
							result.state = DownloadState.EHTTP_DOWNLOAD_STATE_SUCCESS;
						}

						DebugLog.debug("FTTHttpDownloadManager", "Download completed successfully.");
					}
				} 
				catch (Exception downloadEx)
				{ 
					downloadEx.printStackTrace();
					DebugLog.debug("FTTHttpDownloadManager", "Exception thrown in Download Thread" + downloadEx.getMessage());

					synchronized(this)
					{
						result.error = "Download Thread Exception:" + downloadEx.getMessage();
						result.state = DownloadState.EHTTP_DOWNLOAD_STATE_FAIL;
					}
				}
				finally
				{
					//close connections
					if (inputStream != null) 
					{
						try 
						{
							inputStream.close();
						} 
						catch (Exception e)	
						{
							e.printStackTrace();
							DebugLog.debug("FTTHttpDownloadManager", "Exception thrown closing inputStream in Download Thread" + e.getMessage());
						}
					}
					// Runs on every path, after a failed connect as well as after a completed
					// read.
					if(connection != null)
					{
						 connection.disconnect();
					}
				}
			} // run()
		}
		
		private class DownloadTask extends AsyncTask<Void,Integer,DownloadResult>
		{
			final DownloadRequest request;
			long queuedAt = 0;

			DownloadTask(DownloadRequest inRequest)
			{
				request = inRequest;
				queuedAt = System.currentTimeMillis();
				DebugLog.debug("FTTHttpDownloadManager", "Download task created");
			}

			@Override
			protected DownloadResult doInBackground(Void... arg0)
			{
				DebugLog.debug("FTTHttpDownloadManager", "Download task begun");
				long downloadBegunAt = System.currentTimeMillis();
				DownloadRunnable runnable = new DownloadRunnable(request); 
				// The fetch runs on its own thread so that this task can stop waiting once the
				// timeout passes, even if a blocking call has not returned.
				Thread thread = new Thread(runnable);
				thread.start();
				
				// Now wait on the thread (timeout is in milliseconds)
				try
				{
					// With the default 30 seconds the wait is 30000 ms. The connect and read
					// timeouts are also 30000 ms each, so a slow connect followed by a slow read
					// can outlast the wait and be reported as a timeout.
					thread.join(request.timeoutSeconds*1000);
				}
				catch (InterruptedException exception){}	// No big deal, we'll treat this as download failure.
				long elapsed = System.currentTimeMillis() - downloadBegunAt;
				// timeQueued is how long the task waited in the executor before doInBackground
				// began.
				long timeQueued = downloadBegunAt - queuedAt;
				
				// Are we still alive?
				if (thread.isAlive())
				{
					DebugLog.debug("FTTHttpDownloadManager", "Download thread timed out. downloadDuration=" + Long.toString(elapsed) + ". queueDuration=" + Long.toString(timeQueued));
					// The worker thread keeps running in the background; its result is ignored and
					// a fresh FAIL result with the error "Thread Timeout" is returned instead.
					DownloadResult result = new DownloadResult();
					result.reset();
					result.state = DownloadState.EHTTP_DOWNLOAD_STATE_FAIL;
					result.error = "Thread Timeout";
					return result;
				}
				else
				{
					DebugLog.debug("FTTHttpDownloadManager", "Download thread completed. downloadDuration=" + Long.toString(elapsed) + ". queueDuration=" + Long.toString(timeQueued));
					DownloadResult result = runnable.getResult();
					return result;
				}
			}
			
			@Override
	        protected void onPostExecute(DownloadResult result)
			{				
				// Runs on the main thread and replaces the whole result object, so a getter sees
				// either the old IN_PROGRESS result or the finished one, never a half-filled mix.
				this.request.owner.get().result = result;	
	        }
		}
	}

	/**
	 * Entries are never removed, so ids stay valid for the life of the manager and findDownload
	 * scans every download ever created.
	 */
	private ArrayList<Download>	downloads;
	private int nextId;

	public FTTHttpDownloadManager()
	{
		downloads = new ArrayList<Download>();
		nextId = 0;
	}

	public byte[] GetData(int inRequestId)
	{
		Download download = findDownload(inRequestId);
		if(download != null)
		{
			// This is null while the download is in progress and after a failure or HTTP error.
			return download.result.data;
		}

		return null;
	}
	
	public int GetDataSize(int inRequestId)
	{
		Download download = findDownload(inRequestId);
		if(download != null && download.result.data != null)
		{
			return download.result.data.length;
		}

		return 0;
	}

	public String GetDate(int inRequestId)
	{
		Download download = findDownload(inRequestId);
		if(download != null)
		{
			return download.result.date;
		}

		return null;
	}

	public String GetError(int inRequestId)
	{
		Download download = findDownload(inRequestId);
		if(download != null)
		{
			return download.result.error;
		}

		return null;
	}

	public int GetExpectedDataSize(int inRequestId)
	{
		Download download = findDownload(inRequestId);
		if(download != null)
		{
			return download.result.expectedSize;
		}

		return 0;
	}

	public int GetResponseCode(int inRequestId)
	{
		Download download = findDownload(inRequestId);
		if(download != null)
		{
			return download.result.responseCode;
		}

		return 0;
	}
	
	public int GetState(int inRequestId)
	{
		Download download = findDownload(inRequestId);
		if(download != null)
		{
			// Returns the enum's integer, so a started download reads as 1 until onPostExecute
			// runs.
			return download.result.state.getValue();
		}

		return DownloadState.EHTTP_DOWNLOAD_STATE_NOT_STARTED.getValue();
	}

	public int Init()
	{
		// Ids count up from 0: the first call returns 0 and the second returns 1.
		Download download = new Download(nextId);
		downloads.add(download);

		nextId++;
		return nextId - 1;
	}

	public void SetFollowRedirects(int inRequestId, boolean inFollowRedirects)
	{
		Download download = findDownload(inRequestId);
		if(download != null)
		{
			download.request.followRedirects = inFollowRedirects;
		}
	}

	public void SetPostData(int inRequestId, String inPostData)
	{
		Download download = findDownload(inRequestId);
		if(download != null)
		{
			// An empty string makes the download a GET again.
			download.request.postData = inPostData;
		}
	}

	public void SetRequestProperty(int inRequestId, String inPropertyName, String inPropertyValue)
	{
		Download download = findDownload(inRequestId);
		if(download != null)
		{
			download.request.headers.put(inPropertyName,inPropertyValue);
		}
	}
	
	public void SetTimeout(int inRequestId, int inTimeoutInSeconds)
	{
		Download download = findDownload(inRequestId);
		if(download != null)
		{
			download.request.timeoutSeconds = inTimeoutInSeconds;
		}
	}

	public void StartDownload(int inRequestId, String inUrl)
	{
		Download download = findDownload(inRequestId);
		if(download != null)
		{
			download.start(inUrl);
		}
	}

	/**
	 * Searches by id in a linear scan and returns null for any id that Init never returned.
	 */
	Download findDownload(int inRequestId)
	{
		for (int i = 0; i < downloads.size(); i++)
		{
			Download download = downloads.get(i);
			if (download.id == inRequestId)
			{
				return download;
			}
		}
		return null;
	}
}
