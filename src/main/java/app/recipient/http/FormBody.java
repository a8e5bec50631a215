/*
 * Serializes the request's string parameters into an application/x-www-form-urlencoded POST body.
 * Each key and value is URL-encoded as UTF-8, each pair becomes key=value, and the pairs are
 * joined with '&'. The resulting bytes are kept so the caller can send the body whole, since
 * streaming is refused.
 */
package app.recipient.http;

import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormBody extends RequestBody
{
	// ****************************** CLASS VARIABLES ******************************

	private static Logger log = LoggerFactory.getLogger(FormBody.class);

	// ******************************* CONSTRUCTORS *******************************

	public FormBody()
	{
		super("application/x-www-form-urlencoded");
	}

	// *********************** PROTECTED INSTANCE METHODS ***********************

	@Override
	protected void prepareBody()
	{
		String entry;
		String value;

		FormBody.log.debug("Constructing body as {}", this.getMimeType());
		this.contentTypeHeader = this.getMimeType();

		final StringBuilder res = new StringBuilder();

		final Iterator<String> keyIt = this.params.keySet().iterator();
		while (keyIt.hasNext())
		{
			entry = keyIt.next();
			value = this.params.get(entry);

			try
			{
				// If the key fails to encode, the whole pair is skipped, so no stray '=' or bare
				// value reaches the body.
				res.append(URLEncoder.encode(entry, "UTF-8")).append('=');
			}
			catch (final UnsupportedEncodingException e)
			{
				FormBody.log.error("Failed to encode parameter key:", e);

				continue;
			}

			try
			{
				// If the value fails to encode, 'key=' is already written, so the pair is sent
				// with an empty value.
				res.append(URLEncoder.encode(value, "UTF-8"));
			}
			catch (final UnsupportedEncodingException e)
			{
				FormBody.log.error("Failed to encode parameter value:", e);
			}

			res.append('&');
		}

		// Every pair ends with '&', so the last one is trimmed; for example a=1&b=2& becomes
		// a=1&b=2. The length check covers an empty parameter map, which yields an empty body.
		if (res.length() > 0 && res.charAt(res.length() - 1) == '&')
		{
			res.deleteCharAt(res.length() - 1);
		}

		this.body = res.toString().getBytes();
		FormBody.log.trace("Constructed body: {} bytes", this.body.length);
	}

	@Override
	protected int streamBody(final DataOutputStream writer)
	{
		throw new UnsupportedOperationException(this.getMimeType() + " Can't stream anything");
	}
}
