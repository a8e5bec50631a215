package app.recipient.http.security;

import java.net.HttpURLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Secures the connections to the platform: HTTPS connections use TLS 1.2 with the system's trusted
 * certificates; plain HTTP connections are left as they are.
 */
public class SecureConnections
{
	public static void secure(final HttpURLConnection connection) throws Exception
	{
		if (connection instanceof HttpsURLConnection)
		{
			// Null key managers, trust managers and random source at init take the platform
			// defaults, so only the protocol is fixed.
			final SSLContext context = SSLContext.getInstance("TLSv1.2");

			context.init(null, null, null);
			((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
		}
	}
}
