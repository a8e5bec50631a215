/*
 * Runs a Request over HttpURLConnection, either synchronously through performRequest or in the
 * background as an AsyncTask that reports to an optional ProgressDialog and Listener. The shared
 * path builds the URL (which for POST bodies also prepares the body), opens and configures the
 * connection, and attaches the stored session cookie. It then writes any POST body and follows
 * only same-host http-to-https redirects. For status 200 it reads the response in chunks into a
 * Response. A Set-Cookie header on the final response is saved back to TagConfig as the session
 * for later requests. Negative codes mark internal failures: -2 no request, -3 bad URL or method,
 * -715 TLS failure. Status 0 marks an I/O failure.
 */
package app.recipient.http;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import app.config.TagConfig;
import app.recipient.AppUtils;
import app.recipient.http.security.SecureConnections;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.SSLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle an HTTP request through an asynchronous way.
 *
 * To trigger a request simply call the {@code execute} method of the current class.
 */
public class RequestTask extends AsyncTask<Request, Integer, Response>
{
// ------------------------------ FIELDS ------------------------------

	private static Logger log = LoggerFactory.getLogger(RequestTask.class);

	private ProgressDialog dialog = null;
	/**
	 * Chunk size for reading the response; expected positive, because read with a zero-length
	 * buffer returns 0 and never reaches -1.
	 */
	private int bufferSize = 512;
	private Listener listener = null;
	/**
	 * Number of 3xx hops followed before giving up; 0 makes the first redirect end the request.
	 */
	private int maxRedirects = 3;

// ------------------------------ CONSTRUCTORS ------------------------------

	public RequestTask(final ProgressDialog dialog, final Listener listener)
	{
		this(dialog, listener, 512, 3);
	}

	public RequestTask(final ProgressDialog dialog, final Listener listener, final int bufferSize,
					   final int maxRedirects)
	{
		super();
		this.dialog = dialog;
		this.listener = listener;
		this.bufferSize = bufferSize;
		this.maxRedirects = maxRedirects;
	}

	/**
	 * Executes a request synchronously, sharing the same thread with the caller.
	 */
	public static Response performRequest(final Request request)
	{
		// The synchronous path uses a 512-byte buffer, allows 3 redirects, and publishes no
		// progress.
		return RequestTask.performRequest(request, 512, 3, null);
	}

	private static Response performRequest(final Request request, final int bufferSize,
										   final int maxRedirects,
										   final RequestTask reporter)
	{
		Response out = new Response(-1);

		if (request == null)
		{
			out.setStatusCode(-2);

			return out;
		}

		// buildUrl also prepares POST bodies, so it must run before getContentType, isStreaming
		// and getBody below.
		final String urlString = request.buildUrl();
		URL url;

		try
		{
			url = new URL(urlString);
		}
		catch (final MalformedURLException e)
		{
			RequestTask.log.warn("", e);
			out.setStatusCode(-3);

			return out;
		}

		HttpURLConnection connection;

		try
		{
			connection = (HttpURLConnection) url.openConnection();
		}
		catch (final IOException e)
		{
			RequestTask.log.warn("", e);
			out.setStatusCode(0);

			return out;
		}

		// A failure to secure the connection is not caught here, so its IllegalStateException
		// propagates to the caller.
		RequestTask.configureConnection(connection);

		final String sessionHeader = TagConfig.getInstance().getServerSession();

		if (sessionHeader != null && sessionHeader.length() > 0)
		{
			connection.setRequestProperty("Cookie", sessionHeader);
		}

		try
		{
			connection.setRequestMethod(request.getMethod());
		}
		catch (final ProtocolException e)
		{
			RequestTask.log.warn("", e);
			out.setStatusCode(-3);

			return out;
		}

		int postSize = 0;

		// GET requests write nothing here; a GetRequest's writeBody would throw.
		if ("POST".equals(request.getMethod()))
		{
			final String contentType = request.getContentType();
			connection.setRequestProperty("Content-Type", contentType);

			if (request.isStreaming())
			{
				connection.setDoOutput(true);
				// Automatic following is turned off so that a 3xx reaches the redirect loop below.
				connection.setInstanceFollowRedirects(false);

				try
				{
					final DataOutputStream dataStream = new DataOutputStream(connection.getOutputStream());

					// The returned byte count is used only for the log line.
					postSize = request.writeBody(dataStream);
					dataStream.flush();
				}
				catch (final IOException e)
				{
					RequestTask.log.error("Failed to stream request body: ", e);
					out.setStatusCode(0);

					return out;
				}
			}
			else
			{
				final byte[] postData = request.getBody();

				// If the body is missing (for example, after a failed JSON build) or has no
				// content type, the POST goes out with no payload.
				if (postData != null && contentType != null)
				{
					connection.setDoOutput(true);
					connection.setInstanceFollowRedirects(false);
					postSize = postData.length;

					try
					{
						final DataOutputStream dataStream = new DataOutputStream(connection.getOutputStream());

						dataStream.write(postData);
					}
					catch (final IOException e)
					{
						RequestTask.log.error("Failed to write request body: ", e);
						out.setStatusCode(0);

						return out;
					}
				}
			}
		}

		// The query string is left out since it may carry the API keys
		RequestTask.log.debug("{} {} {} {}", url.getProtocol(), request.getMethod(), url.getHost() + url.getPath(),
				postSize);

		int code = -1;
		int redirects = 0;

		try
		{
			// getResponseCode sends the request and reads the status. SSLException is an
			// IOException, so it is caught first to report -715 separately.
			code = connection.getResponseCode();
		}
		catch (final SSLException e)
		{
			RequestTask.log.warn("Failed to establish TLS connection to server: ", e);
			out.setStatusCode(-715);
			RequestTask.setErrorResponse(out, e);

			return out;
		}
		catch (final IOException e)
		{
			RequestTask.log.warn("Failed to read HTTP response code: ", e);
			out.setStatusCode(0);
			RequestTask.setErrorResponse(out, e);

			return out;
		}

		RequestTask.log.debug("HTTP response code: {}", code);

		// Only redirections from http to https on the same host are followed
		while (code == HttpURLConnection.HTTP_MOVED_PERM || code == HttpURLConnection.HTTP_MOVED_TEMP
			   || code == HttpURLConnection.HTTP_SEE_OTHER)
		{
			// Hops are counted before they are followed; with maxRedirects 3, a fourth 3xx in a
			// row returns that code with the "too much redirection" content.
			if (++redirects > maxRedirects)
			{
				RequestTask.log.error("Redirections maximum count reached");
				out.setStatusCode(code);
				out.setContent("too much redirection".getBytes());

				return out;
			}

			final String location = connection.getHeaderField("Location");
			// The redirect's own Set-Cookie is forwarded on the next hop in place of the stored
			// session.
			final String cookie = connection.getHeaderField("Set-Cookie");

			try
			{
				connection.disconnect();
				// A missing Location header makes new URL fail with MalformedURLException, an
				// IOException, so the loop ends in the catch with the 3xx code.
				final URL redirectUrl = new URL(location);

				// url is never reassigned, so every hop is compared with the original. After an
				// http-to-https hop, the next redirect's check compares against the original URL's
				// host, so only a redirect back to that same host is followed; one to any other
				// host returns.
				if (url.getProtocol().equalsIgnoreCase("http") &&
					redirectUrl.getProtocol().equalsIgnoreCase("https") &&
					redirectUrl.getHost().equalsIgnoreCase(url.getHost()))
				{
					connection = (HttpURLConnection) redirectUrl.openConnection();
					connection.setRequestProperty("Cookie", cookie);
					// The redirected request repeats the method but sends no body and no
					// Content-Type.
					connection.setRequestMethod(request.getMethod());
					configureConnection(connection);
					code = connection.getResponseCode();
				}
				else
				{
					RequestTask.log.error("Trying to redirect to another host: ({}) {} -> ({}) {}",
							url.getProtocol(), url.getHost(),
							redirectUrl.getProtocol(), redirectUrl.getHost());

					out.setStatusCode(code);

					return out;
				}
			}
			catch (final IOException e)
			{
				RequestTask.log.error("Error during redirections handling: ", e);
				out.setStatusCode(code);

				return out;
			}
		}

		int progress = 0;

		out.setStatusCode(code);
		out.setContentType(connection.getContentType());

		// getContentLength gives -1 when the length is unknown, and then no progress is published.
		final long length = connection.getContentLength();

		RequestTask.log.debug("code={} length={} type={}", code, length, out.getContentType());

		final String cookie = connection.getHeaderField("Set-Cookie");

		// The stored session is replaced by the latest Set-Cookie, whatever the status code.
		if (cookie != null && cookie.length() > 0)
		{
			TagConfig.getInstance().setServerSession(cookie);
		}

		// Only status 200 has its body read; every other code returns with no content.
		if (code == 200)
		{
			try
			{
				final InputStream responseStream = connection.getInputStream();

				RequestTask.log.trace("Input stream state: {}", responseStream.toString());

				final byte[] imageBuffer = new byte[bufferSize];
				int byteRead;

				while ((byteRead = responseStream.read(imageBuffer)) != -1)
				{
					RequestTask.log.trace("{} {} {}", byteRead, progress, bufferSize);
					// Only byteRead bytes are copied, so short reads are handled correctly.
					out.appendContent(imageBuffer, byteRead);

					progress += byteRead;

					if (reporter != null)
					{
						if (length > 0)
						{
							// Multiplying by 100L keeps the percentage in long arithmetic; for
							// example, 512 of 2048 bytes gives 25. The three values arrive as
							// values[0..2] in onProgressUpdate.
							reporter.publishProgress((int) (progress * 100L / length), (int) length, progress);
						}
					}
				}

				if (reporter != null)
				{
					if (length > 0)
					{
						reporter.publishProgress((int) (progress * 100L / length), (int) length, progress);
					}
				}

				RequestTask.log.trace("{}", out.getContentAsString());
			}
			catch (final IOException e)
			{
				// A read failure keeps status 200 along with whatever content had already arrived.
				RequestTask.log.error("Failed to read response: ", e);
			}
			finally
			{
				connection.disconnect();
			}
		}
		else
		{
			connection.disconnect();
		}

		return out;
	}

	private static void configureConnection(final HttpURLConnection connection)
	{
		// Both timeouts are 60 seconds. "Connection: close" asks the server to close the
		// connection after this one request.
		connection.setConnectTimeout(60000);
		connection.setReadTimeout(60000);
		connection.setRequestProperty("Connection", "close");

		try
		{
			SecureConnections.secure(connection);
		}
		catch (final Exception e)
		{
			RequestTask.log.error("Failed to securize connection: ", e);

			// Any failure is rethrown unchecked, and it escapes performRequest.
			throw new IllegalStateException("Failed to securize HTTPS connection", e);
		}
	}

	private static void setErrorResponse(final Response out, final Throwable e)
	{
		out.setContentType("text/plain");
		// The content gets three lines: the thrown class, the root cause's class, and the root
		// cause's message.
		final Throwable rootCause = AppUtils.rootCause(e);

		out.setContent((e.getClass().getName() + "\n" + rootCause.getClass().getName() + "\n" +
						rootCause.getLocalizedMessage()).getBytes());
	}


	// --------------------------- overridden methods ---------------------------

	@Override
	protected Response doInBackground(final Request... requests)
	{
		Response out = new Response(-1);

		// execute() called with no arguments yields -2.
		if (requests.length < 1)
		{
			out.setStatusCode(-2);

			return out;
		}

		// Only the first request is run; any extra ones are ignored.
		return RequestTask.performRequest(requests[0], this.bufferSize, this.maxRedirects, this);
	}

	@Override
	protected void onPostExecute(final Response out)
	{
		// The listener still receives responses with negative codes.
		if (out.getStatusCode() < 0)
		{
			RequestTask.log.warn("Internal error during request handling ({})", out.getStatusCode());
		}

		if (listener != null)
		{
			listener.onResponse(out);
		}

		if (dialog != null)
		{
			dialog.dismiss();
		}
	}

	@Override
	protected void onProgressUpdate(final Integer... values)
	{
		if (dialog != null)
		{
			if (!dialog.isIndeterminate())
			{
				// values[0] is the percentage; indeterminate dialogs ignore it.
				dialog.setProgress(values[0]);
			}
		}

		if (listener != null)
		{
			listener.onProgress(values[1], values[2]);
		}
	}

	@Override
	protected void onPreExecute()
	{
		if (dialog != null)
		{
			dialog.show();
		}
	}

// -------------------------- INNER CLASSES --------------------------

	public interface Listener
	{
		public void onResponse(Response out);

		/**
		 * Receives the total length, then the bytes read so far. It is called only when the server
		 * reports a content length.
		 */
		public void onProgress(long length, long progress);
	}
}
