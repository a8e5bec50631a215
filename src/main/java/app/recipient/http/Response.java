/*
 * Holds what RequestTask gathered: the status code, the content type, and body bytes that grow
 * chunk by chunk through appendContent. Negative status codes mark internal failures.
 */
package app.recipient.http;

import java.util.Arrays;

/**
 * Holds the status code, content type and content of an HTTP response.
 */
public class Response
{
// ------------------------------ INSTANCE MEMBERS ------------------------------


	// ------------------------------ FIELDS ------------------------------

	private int statusCode = -1;
	private String contentType = null;
	private byte[] content = null;


	// ------------------------------ CONSTRUCTORS ------------------------------

	public Response(final int statusCode)
	{
		super();
		this.statusCode = statusCode;
	}


	public void appendContent(final byte[] buffer, final int count)
	{
		if (this.content == null)
		{
			this.content = new byte[count];
		}
		else
		{
			// The array grows by exactly count; for example, 512 bytes then 100 bytes gives length
			// 612, with the new bytes copied in at offset 512.
			this.content = Arrays.copyOf(this.content, this.content.length + count);
		}

		System.arraycopy(buffer, 0, this.content, this.content.length - count, count);
	}


	// --------------------- GETTER / SETTER METHODS ---------------------

	public int getStatusCode()
	{
		return statusCode;
	}

	public String getContentAsString()
	{
		// With no content this returns ""; otherwise the bytes are decoded with the platform
		// default charset.
		return this.content != null ? new String(this.content) : "";
	}

	public String getContentType()
	{
		return this.contentType;
	}

	public void setContentType(final String contentType)
	{
		this.contentType = contentType;
	}

	public void setStatusCode(int statusCode)
	{
		this.statusCode = statusCode;
	}

	public byte[] getContent()
	{
		return content;
	}

	public void setContent(final byte[] content)
	{
		// The bytes are copied, so later changes to the caller's array do not affect this
		// response. A null argument throws NullPointerException.
		this.content = new byte[content.length];
		System.arraycopy(content, 0, this.content, 0, content.length);
	}
}
