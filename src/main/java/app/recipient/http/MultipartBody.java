/*
 * Sends files as a multipart/form-data POST that is written straight to the connection stream
 * rather than built in memory. prepareBody only turns on streaming and picks a fresh random
 * boundary for the Content-Type header. streamBody later writes one part per stored name, followed
 * by the closing boundary. prepareBody must run before streamBody, because streamBody uses the
 * boundary it sets.
 */
package app.recipient.http;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultipartBody extends RequestBody
{
	// ****************************** CLASS VARIABLES ******************************

	private static Logger log = LoggerFactory.getLogger(MultipartBody.class);
	// ****************************** INSTANCE VARIABLES ******************************
	private String boundary = null;
	private Map<String, String> contentTypes = new HashMap<String, String>();
	private Map<String, byte[]> fileContents = new HashMap<String, byte[]>();

	// ******************************* CONSTRUCTORS *******************************

	public MultipartBody()
	{
		super("multipart/form-data");
	}

	// ********************************* ACCESSORS *********************************

	/**
	 * Adds a part, streamed with the name as its field name and filename; a name added again
	 * replaces its part.
	 */
	public MultipartBody addFile(final String name, final String contentType, final byte[] content)
	{
		this.contentTypes.put(name, contentType);
		this.fileContents.put(name, content);

		return this;
	}

	@Override
	protected void prepareBody()
	{
		MultipartBody.log.debug("Constructing body as {} - Delaying construction until streaming",
				this.getMimeType());
		this.streaming = true;
		// A UUID without its hyphens gives a 32-character hex boundary. A new one is chosen on
		// each build.
		this.boundary = UUID.randomUUID().toString().replaceAll("-", "");
		this.contentTypeHeader = this.getMimeType() + ";boundary=" + this.boundary;
	}

	@Override
	protected int streamBody(final DataOutputStream writer) throws IOException
	{
		if (writer == null)
		{
			MultipartBody.log.warn("Output stream was null");
			return 0;
		}

		// DataOutputStream.size() counts every byte written through it so far. Subtracting the
		// starting count gives the number of bytes this body wrote.
		final int prevSize = writer.size();
		final String boundaryFormat = "--" + this.boundary + "\r\n";
		final String lastBoundaryFormat = "--" + this.boundary + "--\r\n";

		String key;
		String contentType;
		byte[] content;

		Iterator<String> keys = this.contentTypes.keySet().iterator();

		while (keys.hasNext())
		{
			key = keys.next();
			contentType = this.contentTypes.get(key);
			content = this.fileContents.get(key);

			// Names with null or empty content write no part at all, even though their content
			// type was stored.
			if (content != null && content.length > 0)
			{
				writer.writeBytes(boundaryFormat);
				writer.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"\r\n",
						key, key));
				writer.writeBytes(String.format("Content-Type: %s\r\n", contentType));
				writer.writeBytes("\r\n");
				writer.write(content);
				writer.writeBytes("\r\n");
			}
		}

		// The closing boundary is written only when at least one part went out. If there are no
		// non-empty files, the method writes and returns 0 bytes.
		if (writer.size() != prevSize)
		{
			writer.writeBytes(lastBoundaryFormat);
		}

		return writer.size() - prevSize;
	}
}
