/*
 * Sends tile keys queued through enqueue to the server in batches from its own thread, started by
 * the constructor. run waits under the monitor until keys are pending and retryDelay has passed
 * since the last request, swaps pending out as the batch, and calls sendBatch outside the lock.
 * sendBatch posts the keys, hands each returned tile to the listener's markLoaded and gives
 * unanswered keys back through requestAll. Failures double retryDelay up to one minute, and
 * resetDelay sets it back to 500 ms.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class TileMapUploader implements Runnable
{
	private volatile String url;
	/**
	 * The listener passed by the latest enqueue call; it receives every result and every
	 * handed-back key.
	 */
	private RequestQueue listener;
	private Vector pending;
	private Vector batch;
	public boolean autoFlush;

	private volatile long lastRequestTime;
	private long retryDelay;
	private boolean retryPending;
	private boolean running;

	/**
	 * Always returns true; without autoFlush the keys wait until wake or resetDelay is called.
	 */
	public final synchronized boolean enqueue( String key , RequestQueue listener )
	{
		this.listener = listener;
		this.pending.addElement( key );
		if ( this.autoFlush )
		{
			this.wake();
		}
		return true;
	}

	public final synchronized void wake()
	{
		if ( this.pending.size() > 0 )
		{
			this.notifyAll();
		}
	}

	public final synchronized void setBaseUrl( String baseUrl )
	{
		// Requests go to the given base with /TMap appended.
		this.url = new StringBuffer().append(baseUrl).append("/TMap").toString();
	}

	public final synchronized void resetDelay()
	{
		this.retryDelay = 500;
		if ( this.pending.size() > 0 )
		{
			this.notifyAll();
		}
	}

	public TileMapUploader( Persister ctx , StorageManager sMan , String baseUrl )
	{
		super();
		this.autoFlush = true;
		this.retryDelay = 500;
		this.running = true;
		this.pending = new Vector( 100 );
		this.batch = new Vector( 100 );
		this.setBaseUrl( baseUrl );

		new Thread(this).start();
	}

	public final void run()
	{
		final int MAX_BATCH_SIZE = 200;

		while ( this.running )
		{
			try
			{
				synchronized ( this )
				{
					while ( true )
					{
						int pendingCount = this.pending.size();
						// Example: with retryDelay 500 and the last request 200 ms ago, the thread
						// waits 300 ms and checks again.
						long elapsed = System.currentTimeMillis() - this.lastRequestTime;
						if ( !this.running )
						{
							return;
						}
						else if ( pendingCount == 0 )
						{
							this.wait();
							continue;
						}
						long waitMs;
						if ( ( waitMs = this.retryDelay - elapsed ) > 0 )
						{
							this.wait(waitMs);
							continue;
						}
						if ( !this.retryPending )
						{
							// The pending vector becomes the batch and is replaced, so enqueue can
							// keep adding while the batch is sent outside the lock.
							this.batch = this.pending;
							this.pending = new Vector( MAX_BATCH_SIZE );
							break;
						}
						// after a failed request the queued keys are handed back to the listener instead of being sent
						this.retryPending = false;
						Vector queued = this.pending;
						this.pending = new Vector( MAX_BATCH_SIZE );
						this.handBack( queued );
					}
				}
				this.sendBatch();
			}
			catch ( InterruptedException i )
			{
			}
		}
	}

	public final void sendBatch()
	{
		HttpConnection connection = null;
		OutputStream output = null;
		InputStream input = null;
		try
		{
			connection = (HttpConnection) Connector.open( this.url );
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Accept", "*/*");
			connection.setRequestProperty("Content-Type", "application/wfmap");
			connection.setRequestProperty("Pragma", "no-cache");
			connection.setRequestProperty("Cache-Control", "no-store");
			DataBuffer requestBody;
			requestBody = new DataBuffer( 64 + 64 * this.batch.size());
			// Two header fields, 0 and 40 << 8 (10240), each written with width 32, precede the
			// keys.
			requestBody.writeField( 0 , 32 );
			requestBody.writeField( 40 << 8 , 32 );

			for ( Enumeration iter = this.batch.elements(); iter.hasMoreElements(); )
			{
				String entry = (String) iter.nextElement();
				requestBody.writeString( entry );
			}
			// Nothing is posted when the body is this short; the finally block still hands the
			// batch back and stamps lastRequestTime.
			if ( requestBody.length < 10 )
			{
				return;
			}
			else
			{
				output = connection.openOutputStream();
				output.write( requestBody.data , 0 , requestBody.length );
				output.flush();
				int code = connection.getResponseCode();
				// Any status other than 200 goes to the retry handling below.
				if ( code != 200 )
				{
					throw new IOException();
				}
				else
				{
					String encoding = connection.getEncoding();
					int length;
					byte[] ungzipped;
					input = new ReadAheadInputStream( connection.openInputStream() , 1024 , "HttpConnTileMapRequester" );
					length = (int) connection.getLength();
					// A gzip body has no usable length, so it is read until the stream ends, as is
					// any response whose length is reported as -1.
					if ( encoding != null && encoding.equalsIgnoreCase("gzip") )
					{
						input = new GzipInputStream( input );
						length = -1;
					}
					ungzipped = null;
					ByteBuilder responseBuffer;
					if ( length == -1 )
					{
						responseBuffer = new ByteBuilder( 8192 );
						byte[] buffer = new byte[2048];
						int read;
						while ( ( read = input.read( buffer , 0 , buffer.length ) ) != -1 )
						{
							responseBuffer.write( buffer , 0 , read );
						}
						ungzipped = responseBuffer.toByteArray();
					}
					else
					{
						ungzipped = new byte[length];
						((ReadAheadInputStream) input).readFully( ungzipped );
					}
					DataBuffer responseData = new DataBuffer( ungzipped );

					// each record: key, data length, data
					int offset = 0;

					// Each answered key is passed to markLoaded and removed from the batch, so
					// only unanswered keys are handed back afterwards.
					while ( offset < responseData.capacity() )
					{
						String tileKey = responseData.readString();
						int tileDataLength = (int) responseData.readLong();
						byte[] result = responseData.readBytes(tileDataLength);
						offset = offset + tileDataLength + tileKey.length() + 4 + 1;
						this.listener.markLoaded(tileKey, result, false);
						this.batch.removeElement(tileKey);
					}
				}
			}
			return;
		}
		catch ( Exception e )
		{
			// The delay doubles per failure, 500, 1000, 2000 and so on, and is capped at 60000 ms;
			// a success does not lower it.
			this.retryPending = true;
			this.retryDelay = this.retryDelay * 2L;
			if ( this.retryDelay > 60 * 1000 )
			{
				this.retryDelay = 60 * 1000;
			}
		}
		finally
		{
			try
			{
				if ( output != null )
				{
					output.close();
				}
				if ( input != null )
				{
					input.close();
				}
				if ( connection != null )
				{
					connection.close();
				}
			}
			catch ( IOException ignored )
			{
			}
			// Runs after success and failure alike, so on failure the whole batch goes back to the
			// listener; lastRequestTime is taken after the request so run's delay counts from its
			// end.
			this.handBack( this.batch );
			this.listener.wakeUp();
			this.lastRequestTime = System.currentTimeMillis();
		}
	}

	private void handBack( Vector keyList )
	{
		int count;
		count = keyList.size();
		// An empty list causes no call.
		if ( count > 0 )
		{
			String[] keys = new String[count];
			keyList.copyInto( keys );
			this.listener.requestAll( keys );
		}
	}
}
