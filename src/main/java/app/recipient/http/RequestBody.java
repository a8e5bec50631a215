/*
 * Base for POST requests. It holds the MIME type chosen at construction, plus the Content-Type
 * header and either body bytes or a streaming flag, which a subclass's prepareBody fills in.
 * forMimeType maps a MIME type to a subclass. buildUrl triggers prepareBody, so getBody,
 * getContentType and isStreaming reflect the parameters only after buildUrl has run. writeBody
 * hands the stream to the subclass's streamBody.
 */
package app.recipient.http;

import java.io.DataOutputStream;
import java.io.IOException;

import app.config.TagConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RequestBody extends Request
{
	// ****************************** CLASS VARIABLES ******************************

	private static Logger log = LoggerFactory.getLogger(RequestBody.class);
	// ****************************** INSTANCE VARIABLES ******************************
	protected String contentTypeHeader;
	protected byte[] body;
	protected boolean streaming = false;
	private String mimeType;

	// ******************************* CONSTRUCTORS *******************************

	protected RequestBody(final String mimeType)
	{
		// A null or empty type falls back to form encoding.
		this.mimeType = mimeType == null || "".equals(mimeType) ? "application/x-www-form-urlencoded" : mimeType;
	}

	public static RequestBody forMimeType(final String mimeType)
	{
		// A null mimeType makes this String switch throw NullPointerException. An empty or unknown
		// type reaches default and yields a FormBody.
		switch (mimeType)
		{
			case "multipart/form-data":
				return new MultipartBody();
			case "application/json":
				return new JsonBody();
			case "application/octet-stream":
			case "text/plain":
				throw new UnsupportedOperationException(mimeType + " is not supported");
			case "application/x-www-form-urlencoded":
			default:
				return new FormBody();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String buildUrl()
	{
		String u;

		// With a query present, the URL returned is the part before '?' taken as written; only the
		// else branch resolves the URL through TagConfig.
		if (this.hasQuery)
		{
			int queryIndex = this.url.indexOf('?');

			if (queryIndex < 0)
			{
				RequestBody.log.warn("Parameters are included but no '?' character found - {} - {}",
						this.hasQuery, this.url);
				u = this.url;
			}
			else
			{
				// Moves the parameters found in the URL query into the POST parameters
				int valueIndex = this.url.indexOf('&', queryIndex + 1);
				int paramStart = queryIndex;
				int equalIndex;
				String param;
				String name;
				String value;

				while (paramStart >= 0)
				{
					// Trace for .../p?a=1&b=2: the first pass takes "a=1" (from after '?' up to
					// '&'). The second pass takes "b=2" (from after '&' to the end). paramStart
					// then becomes -1 and the loop stops.
					param = this.url.substring(paramStart + 1, valueIndex < 0 ? this.url.length() : valueIndex);
					equalIndex = param.indexOf('=');

					// Pieces with no '=' or an empty name (such as "=x") are dropped. Values are
					// copied without URL-decoding.
					if (equalIndex > 0)
					{
						name = param.substring(0, equalIndex);
						value = param.substring(equalIndex + 1);
						RequestBody.log.trace("Adding pre-included parameter to POST parameters: {}={}",
								name,
								value);
						// A URL value replaces any parameter of the same name added earlier.
						this.addParam(name, value);
					}

					paramStart = valueIndex;
					valueIndex = this.url.indexOf('&', valueIndex + 1);
				}

				u = this.url.substring(0, queryIndex);
			}
		}
		else
		{
			u = TagConfig.getInstance().resolveUrl(this.url);
		}

		// The body is rebuilt on every call, so it includes the parameters just moved out of the
		// URL.
		this.prepareBody();

		return u;
	}

	@Override
	public String getMethod()
	{
		return "POST";
	}

	/**
	 * Returns the payload body (data).
	 */
	@Override
	public byte[] getBody()
	{
		return this.body;
	}

	/**
	 * Returns a string representing the content-type of the request to be used in a header line
	 * while creating the
	 * connection.
	 */
	@Override
	public String getContentType()
	{
		return this.contentTypeHeader;
	}

	// ************************** PROTECTED INSTANCE METHODS **************************

	protected abstract void prepareBody();

// ********************************** METHODS **********************************

	@Override
	public boolean isStreaming()
	{
		return this.streaming;
	}

	@Override
	public int writeBody(DataOutputStream writer) throws IOException
	{
		return this.streamBody(writer);
	}

	protected abstract int streamBody(final DataOutputStream writer) throws IOException;

	// ********************************* ACCESSORS *********************************

	public String getMimeType()
	{
		return mimeType;
	}
}
