/*
 * Sends an XML document by HTTP POST to a session's base URL and turns the reply into an error
 * code and a retry decision. create builds a SyncPostRequest, copies the URL and retry count under
 * the session lock, and opens the connection. Callers then write through openWriter, call send,
 * and on success use openReader before handleResponse. closeStreams releases the streams and the
 * connection.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStoreException;

public class XmlPostRequest {

	public ErrorCodes session;

	public HttpConnection connection;

	public OutputStream outputStream;

	public InputStream inputStream;

	public String url;

	public int errorCode;

	public int responseCode;

	public int retries;

	private ResponseReader responseReader;

	public static final XmlPostRequest create(ErrorCodes session) throws IOException {
		XmlPostRequest request = new SyncPostRequest(session);

		synchronized (session) {
			request.url = session.baseUrl;
			request.retries = session.getRetries();
			try {
				request.openConnection();
			} catch (IOException e) {
				// A failed open may leave a connection or stream half set up, so everything is
				// closed before the exception is rethrown.
				request.closeStreams();
				throw e;
			}
		}

		return request;
	}

	public XmlPostRequest(ErrorCodes session) {
		this.session = session;
	}

	/**
	 * Each resource is closed in its own try block, so a failure on one does not stop the others.
	 * Fields are set to null only after a successful close.
	 */
	public final void closeStreams() {
		try {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		} catch (IOException e) {
			// Couldn't close stream.
		}

		try {
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
		} catch (IOException e) {
			// Couldn't close stream.
		}

		try {
			if (connection != null) {
				connection.close();
				connection = null;
			}
		} catch (IOException e) {
			// Couldn't close connection.
		}
	}

	public final XmlWriter openWriter() throws IOException {
		return new XmlWriter(outputStream, "UTF-8", retries);
	}

	/**
	 * @return <code>true</code> if successful (200 response), otherwise
	 *         <code>false</code>.
	 * @throws IOException
	 *             if the connection fails.
	 */
	public final boolean send() throws IOException {
		// The code is reset so that an IOException during flush or while reading the status leaves
		// 0. A 200 reply with a non-XML content type is also forced to 0, and both cases make send
		// return false.
		responseCode = 0;

		try {
			flush();
			responseCode = connection.getResponseCode();
			if (responseCode == 200 && checkContentType() != 0) {
				// Not an XML response.
				responseCode = 0;
			}
		} catch (IOException e) {
			// Treated as a failed request below.
		}

		if (responseCode == 200) {
			// The input stream is opened only after a 200 XML reply; openReader reads from it.
			readResponse();
			return true;
		}

		return false;
	}

	public final ResponseReader openReader() throws ParseException, IOException {
		responseReader = new ResponseReader(inputStream, ErrorCodes.replyEncoding);
		return responseReader;
	}

	/**
	 * Sets errorCode and returns whether the request should be retried. Non-200 HTTP codes are
	 * passed to ErrorCodes.compose with the 65536 category, and the session decides on a retry.
	 */
	public final boolean handleResponse() {
		// Error codes carry their category in the upper bits.
		if (responseCode != 200) {
			this.errorCode = ErrorCodes.compose(65536, responseCode);
			return this.session.shouldRetry(this.url, responseCode);
		}

		int status = responseReader.status;

		// Status 2 is a final failure. Status 3 asks the session about a retry as if the HTTP code
		// were 0.
		if (status == 2) {
			this.errorCode = 131072;
			return false;

		}
		if (status == 3) {
			this.errorCode = 65536;
			return this.session.shouldRetry(this.url, 0);
		}
		int serverError;
		if (status == 1) {
			serverError = responseReader.errorCode;
			switch (serverError) {
			case -402:
			case -401:
			case -206:
			case -201:
			case -5:
				this.errorCode = ErrorCodes.compose(262144, serverError);
				return false;

			case -211:
			case -210:
				// Codes -210 and -211 retry until the session-wide busy count exceeds 25 after its
				// increment.
				if (++this.session.busyCount > 25) {
					this.errorCode = ErrorCodes.compose(196608, 2);
					return false;
				}

				return true;

			case -208:
				try {
					// For -208, errorData is stored together with the retry count, and the request
					// is retried even if storing fails.
					StorageManager.getInstance().update(retries, responseReader.errorData);
				} catch (RecordStoreException e) {
					// Ignored, the request is retried.
				}
				return true;

			case -207:
			case -202:
				this.errorCode = ErrorCodes.compose(327680, serverError);
				return false;

			default:
				// Codes from -311 to -301 get their own category; every other unlisted code falls
				// into 524288.
				if (serverError >= -311 && serverError <= -301) {
					this.errorCode = ErrorCodes.compose(393216, serverError);
				} else {
					this.errorCode = ErrorCodes.compose(524288, serverError);
				}
				return false;
			}
		}

		if (status == 4) {
			this.errorCode = ErrorCodes.compose(196608, responseReader.detailCode);
			return false;
		}

		// Any other status counts as success: errorCode is cleared, the session is notified, and
		// false means no retry.
		this.errorCode = 0;
		this.session.requestSucceeded(this.url);
		return false;
	}

	public void openConnection() throws IOException {
		String fullUrl = this.url + "/xmlfile";
		this.connection = this.session.openConnection(fullUrl);

		this.connection.setRequestMethod(HttpConnection.POST);
		this.connection.setRequestProperty("Content-Type", "text/xml; charset=\"UTF-8\"");

		// The session prepares the connection after the method and content type are set and before
		// the output stream is opened.
		this.session.prepare(this.connection, true);

		this.outputStream = this.connection.openOutputStream();
	}

	public void flush() throws IOException {
		this.outputStream.flush();
	}

	public int checkContentType() {
		String type = this.connection.getType();
		// Returns 0 for an XML reply; send treats any other result as a failure.
		return type != null && type.startsWith("text/xml") ? 0 : -1;
	}

	public void readResponse() throws IOException {
		this.inputStream = this.session.openInputStream(this.connection);
	}
}
