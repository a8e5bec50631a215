/*
 * Collects typed values under string keys and, in prepareBody, merges them into a single JSON
 * object whose text becomes the POST body. Strings live in the inherited params map, and every
 * other type has its own map. A null value passed to an adder removes that key instead of storing
 * it. The maps are merged in a fixed order: strings, booleans, ints, doubles, longs, objects,
 * arrays. A key present in several maps therefore ends with the value from the later map.
 * Streaming is refused, so the body is always sent whole.
 */
package app.recipient.http;

import java.io.DataOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsonBody extends RequestBody
{
	// ****************************** CLASS VARIABLES ******************************

	private static Logger log = LoggerFactory.getLogger(JsonBody.class);

	// ****************************** INSTANCE VARIABLES ******************************

	private Map<String, Boolean> boolParams = new HashMap<String, Boolean>();
	private Map<String, Integer> intParams = new HashMap<String, Integer>();
	private Map<String, Double> doubleParams = new HashMap<String, Double>();
	private Map<String, Long> longParams = new HashMap<String, Long>();
	private Map<String, JSONObject> jsonObjectParams = new HashMap<String, JSONObject>();
	private Map<String, JSONArray> jsonArrayParams = new HashMap<String, JSONArray>();

	// ******************************* CONSTRUCTORS *******************************

	public JsonBody()
	{
		super("application/json");
	}

	// ********************************* ACCESSORS *********************************

	private <Type> JsonBody putOrRemove(final String key, final Type value,
										final Map<String, Type> target)
	{
		// A null value deletes the key from this one map only, so the same key in another typed
		// map survives. A non-null value replaces any earlier entry under that key in the same
		// map.
		if (value != null)
		{
			target.put(key, value);
		}
		else if (target.containsKey(key))
		{
			target.remove(key);
		}

		return this;
	}

	public JsonBody addJsonObject(final String key, final JSONObject value)
	{
		this.putOrRemove(key, value, this.jsonObjectParams);

		return this;
	}

	public JsonBody addString(final String key, final String value)
	{
		// Strings go straight into the inherited params map. The same map also receives any query
		// parameters that buildUrl moves out of the URL.
		this.putOrRemove(key, value, this.params);

		return this;
	}

	// ************************** PROTECTED INSTANCE METHODS **************************

	@Override
	protected void prepareBody()
	{
		String entry;
		JSONObject jsonObject = null;

		JsonBody.log.debug("Constructing body as {}", this.getMimeType());
		this.contentTypeHeader = this.getMimeType();
		// A fresh object on every call means repeated builds reflect the maps as they are at that
		// moment.
		jsonObject = new JSONObject();

		try
		{
			if (this.params.size() > 0)
			{
				final Iterator<String> keys = this.params.keySet().iterator();

				while (keys.hasNext())
				{
					entry = keys.next();
					// Later loops overwrite earlier ones; for example, addString("n", "1") then
					// addInt("n", 2) gives {"n":2}.
					jsonObject.put(entry, this.params.get(entry));
				}
			}

			if (this.boolParams.size() > 0)
			{
				final Iterator<String> keys = this.boolParams.keySet().iterator();

				while (keys.hasNext())
				{
					entry = keys.next();
					// Unboxing cannot meet a null here, because putOrRemove never stores null.
					jsonObject.put(entry, this.boolParams.get(entry).booleanValue());
				}
			}

			if (this.intParams.size() > 0)
			{
				final Iterator<String> keys = this.intParams.keySet().iterator();

				while (keys.hasNext())
				{
					entry = keys.next();
					jsonObject.put(entry, this.intParams.get(entry).intValue());
				}
			}

			if (this.doubleParams.size() > 0)
			{
				final Iterator<String> keys = this.doubleParams.keySet().iterator();

				while (keys.hasNext())
				{
					entry = keys.next();
					// org.json rejects NaN and infinite doubles with a JSONException, which lands
					// in the catch below.
					jsonObject.put(entry, this.doubleParams.get(entry).doubleValue());
				}
			}

			if (this.longParams.size() > 0)
			{
				final Iterator<String> keys = this.longParams.keySet().iterator();

				while (keys.hasNext())
				{
					entry = keys.next();
					jsonObject.put(entry, this.longParams.get(entry).longValue());
				}
			}

			if (this.jsonObjectParams.size() > 0)
			{
				final Iterator<String> keys = this.jsonObjectParams.keySet().iterator();

				while (keys.hasNext())
				{
					entry = keys.next();
					jsonObject.put(entry, this.jsonObjectParams.get(entry));
				}
			}

			if (this.jsonArrayParams.size() > 0)
			{
				final Iterator<String> keys = this.jsonArrayParams.keySet().iterator();

				while (keys.hasNext())
				{
					entry = keys.next();
					jsonObject.put(entry, this.jsonArrayParams.get(entry));
				}
			}
		}
		catch (final JSONException e)
		{
			JsonBody.log.error("Failed to construct request body: ", e);
			// A single failing put discards the whole object, so no partial JSON is sent.
			jsonObject = null;
		}

		// After a failure, body keeps whatever it held before (null on a fresh instance).
		// RequestTask then sends the POST with no payload.
		if (jsonObject != null)
		{
			// getBytes() uses the platform default charset, so any non-ASCII text is encoded with
			// that charset.
			this.body = jsonObject.toString().getBytes();
			JsonBody.log.debug("Body: {} bytes", this.body.length);
		}
	}

	@Override
	protected int streamBody(final DataOutputStream writer)
	{
		throw new UnsupportedOperationException(this.getMimeType() + " Can't stream anything");
	}

	public JsonBody addBoolean(final String key, final Boolean value)
	{
		this.putOrRemove(key, value, this.boolParams);

		return this;
	}

// ********************************** METHODS **********************************

	public JsonBody addInt(final String key, final Integer value)
	{
		this.putOrRemove(key, value, this.intParams);

		return this;
	}

	public JsonBody addJsonArray(final String key, final JSONArray value)
	{
		this.putOrRemove(key, value, this.jsonArrayParams);

		return this;
	}
}
