/*
 * Builds a GET request whose parameters travel only in the URL. The configured URL is resolved
 * through TagConfig, then each parameter is appended as key=value with its value encoded as UTF-8.
 * Body, content type and streaming are all disabled for this request.
 */
package app.recipient.http;

import app.config.TagConfig;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetRequest extends Request
{
	private static Logger log = LoggerFactory.getLogger(GetRequest.class);

	protected GetRequest()
	{
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String buildUrl()
	{
		StringBuilder result = new StringBuilder(TagConfig.getInstance().resolveUrl(this.url));

		if (this.params.size() > 0)
		{
			// hasQuery is set by setUrl when the URL already holds a '?', so new parameters extend
			// that query with '&' instead of starting a new one.
			result.append(this.hasQuery ? '&' : '?');

			Iterator<String> keys = this.params.keySet().iterator();
			String key;

			while (keys.hasNext())
			{
				key = keys.next();
				// Only the values are encoded; keys are appended exactly as stored.
				result.append(key).append('=');

				try
				{
					result.append(URLEncoder.encode(this.params.get(key), "UTF-8"));
				}
				catch (final UnsupportedEncodingException e)
				{
					// After a failed encode, 'key=' stays in the URL with an empty value.
					GetRequest.log.warn("Failed to set the {} URL parameter", key, e);
				}

				result.append('&');
			}

			// Drops the trailing separator; for example ?a=1&b=2& becomes ?a=1&b=2.
			if (result.charAt(result.length() - 1) == '&')
			{
				result.deleteCharAt(result.length() - 1);
			}
		}

		return result.toString();
	}

	@Override
	public String getMethod()
	{
		return "GET";
	}

	/**
	 * Does nothing.
	 *
	 * @return null
	 */
	@Override
	public byte[] getBody()
	{
		return null;
	}

	/**
	 * Returns null.
	 *
	 * @return null
	 */
	@Override
	public String getContentType()
	{
		return null;
	}

	@Override
	public boolean isStreaming()
	{
		return false;
	}

	@Override
	public int writeBody(final DataOutputStream writer) throws IOException
	{
		throw new IOException("operation not supported");
	}
}
