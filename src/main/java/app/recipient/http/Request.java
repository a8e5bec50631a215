package app.recipient.http;

import app.config.TagConfig;
import app.recipient.AppUtils;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of all requests: holds the target URL and a string parameter map that subclasses turn into
 * a query string or a POST body.
 */
public abstract class Request
{
	protected String url = "";
	protected boolean hasQuery = false;
	protected Map<String, String> params = new HashMap<String, String>();

	public Request()
	{
		super();
	}

	/**
	 * Creates a request object appropriate for the specified {@code method}.
	 *
	 * @param method an http method name, ex. GET, POST
	 * @return a request object suited for the method
	 */
	public static Request create(final String method)
	{
		return Request.createWithType(method, "");
	}

	public static Request createWithType(final String method, final String postDataType)
	{
		// Method names are matched case-sensitively; any method other than "GET" or "POST" yields
		// null, and a null method throws NullPointerException.
		switch (method)
		{
			case "GET":
				return new GetRequest();

			case "POST":
				return RequestBody.forMimeType(postDataType);
		}

		return null;
	}

	public Request addAuthKeys()
	{
		addParam("publickey", TagConfig.getInstance().getPublicKey());
		addParam("privatekey", TagConfig.getInstance().getPrivateKey());

		return this;
	}

	public Request addLanguage()
	{
		// Takes the configured language and trims it according to the platform version before
		// sending it as "lg".
		addParam("lg", AppUtils.truncateForVersion(TagConfig.getInstance().getLanguage(),
						TagConfig.getInstance().getPlatformVersion()));

		return this;
	}

	public Request addParam(final String key, final String value)
	{
		this.putParam(key, value);

		return this;
	}

	public String putParam(final String key, final String value)
	{
		// A null value removes the key instead of storing null, so the map never holds null values
		// and the encoders never see one.
		if (value == null)
		{
			this.dropParam(key);

			return null;
		}

		return this.params.put(key, value);
	}

	public Request addDefaults()
	{
		addVersion();
		addLanguage();

		return this;
	}

	public Request addVersion()
	{
		addParam("version", TagConfig.getInstance().getAppVersionName());

		return this;
	}

	/**
	 * Build the URL for the current {@link Request} object.
	 *
	 * @return a string representing the URL passed to the current {@link Request} object.
	 */
	public abstract String buildUrl();

	public String getUrl()
	{
		return this.url;
	}

	public abstract String getMethod();

	/**
	 * Returns the payload body (data).
	 */
	public abstract byte[] getBody();

	/**
	 * Returns a string representing the content-type of the request to be used in a header line while
	 * creating the
	 * connection.
	 */
	public abstract String getContentType();

	public Request dropParam(final String key)
	{
		this.removeParam(key);

		return this;
	}

	public String removeParam(final String key)
	{
		return this.params.remove(key);
	}

	public Request setUrl(final String url)
	{
		// hasQuery is only ever set to true here; replacing a URL that had a '?' with one that has
		// none leaves it true.
		this.url = new String(url.toCharArray());
		if (this.url.contains("?"))
		{
			this.hasQuery = true;
		}

		return this;
	}

	public abstract boolean isStreaming();

	public abstract int writeBody(final DataOutputStream writer) throws IOException;
}
