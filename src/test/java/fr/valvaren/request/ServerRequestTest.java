/*
 * Checks ConnectionRequest over real HTTP. setUp() starts a JDK HttpServer on a free local port
 * and points TagConfig's host URL at it. send() sets the status and JSON body the server will
 * answer, starts the request, then pumps the main looper until a listener method fires. The
 * server's handler records the method, path and body it received, so tests can check the outgoing
 * request as well as what the reply did to WalletManager and TagConfig.
 */
package fr.valvaren.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import app.config.LocaleManager;
import app.config.TagConfig;
import app.config.WalletManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A request sent with start() reaches a server on this machine through the app's HTTP layer, and
 * its reply reaches the request's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestTest {

    /**
     * send() sets status and reply before the request, and the server's handler thread reads them.
     * received is written by that handler.
     */
    private HttpServer server;
    private int status;
    private String reply;
    private String received;

    /**
     * Either listener method sets done, which shows that an answer came. On success, failureStatus
     * and failureMessage keep their defaults of 0 and null.
     */
    private ServerRequest done;
    private int failureStatus;
    private String failureMessage;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port; getAddress() reads it back for the host URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The response length is sent ahead of the body. For example, the empty JSONObject
            // "{}" is 2 bytes, sent with status 500.
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        TagConfig.getInstance().init(RuntimeEnvironment.getApplication());
        TagConfig.getInstance().setHostUrl("http://127.0.0.1:" + server.getAddress().getPort());
        TagConfig.getInstance().setSpadPaVersion(1);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void send(int httpStatus, JSONObject body) throws Exception {
        status = httpStatus;
        reply = body.toString();
        ConnectionRequest request = new ConnectionRequest(RuntimeEnvironment.getApplication());
        request.execute(new ServerRequest.ResultListener() {
            @Override
            public void onSuccess(ServerRequest result) {
                done = result;
            }

            @Override
            public void onFailure(ServerRequest result, int status, String error) {
                done = result;
                failureStatus = status;
                failureMessage = error;
            }
        }, false);
        // The loop runs up to 500 rounds of idling the main looper and sleeping 10 ms, about 5
        // seconds in all. A result posted to the main thread can then reach the listener; the
        // assertion fails if none did.
        for (int i = 0; i < 500 && done == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer reached the listener", done != null);
    }

    @Test
    public void connectionReplyReachesTheListener() throws Exception {
        JSONObject currency = new JSONObject().put("currencyId", 952).put("code", "XOF").put("point", ",")
                .put("decimal", "0").put("symbol", "F").put("symbolIsFirst", false);
        JSONObject data = new JSONObject().put("token", "t1").put("userName", "awa").put("userFullName", "Awa Diop")
                .put("balances", new org.json.JSONArray().put(new JSONObject().put("accountBalance", "12 500 F")))
                .put("lastTransaction", "Payment 2 000 F")
                .put("userCurrencies", new JSONObject().put("currencies", new org.json.JSONArray().put(currency))
                        .put("mainCurrencyId", 952))
                .put("configuration", new JSONObject().put("payment", true));
        send(200, new JSONObject().put("result", "OK").put("code", 0).put("user_lg", "")
                .put("serverVersion", "5.1").put("serverBuild", "6000").put("data", data));

        assertNull(failureMessage);
        // The request goes out as a POST to /spad/spadclientconnection.php, with a JSON body
        // holding a publickey field.
        assertTrue(received, received.startsWith("POST /spad/spadclientconnection.php {"));
        assertTrue(received, received.contains("\"publickey\""));
        assertEquals("Awa Diop", WalletManager.getInstance().getDisplayName());
        // With this reply, getCountry() yields the first balance's accountBalance, 12 500 F.
        assertEquals("12 500 F", WalletManager.getInstance().getCountry());
        assertTrue(TagConfig.getInstance().isMarkedReady());
    }

    @Test
    public void refusedReplyReachesTheFailurePath() throws Exception {
        // HTTP 200 alone is not success: result KO sends the reply to onFailure, with its code as
        // the status and its message as the error.
        send(200, new JSONObject().put("result", "KO").put("code", 27001).put("message", "Unknown user"));

        assertEquals(27001, failureStatus);
        assertEquals("Unknown user", failureMessage);
    }

    @Test
    public void httpErrorReachesTheFailurePath() throws Exception {
        // A 500 with an empty JSON body fails with the HTTP status and the localized
        // server_error_message text.
        send(500, new JSONObject());

        assertEquals(500, failureStatus);
        assertEquals(LocaleManager.getInstance().localize("server_error_message"), failureMessage);
    }
}
