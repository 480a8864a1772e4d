/*
 * Starts two HTTPS listeners (ports 443 and 8082) and two TLS WebSocket servers (8081 and 8083) on
 * the loopback address, all keyed from the javax.net.ssl.trustStore properties; startAll blocks
 * until both WebSocket servers call onStart. HTTP calls are answered one at a time under the class
 * lock, share the static profile, token, favorite and feedback collections, and get 404 on any
 * exception. WebSocket peers are matched by the username and room query parameters of their
 * connection URI, and a sender never receives its own message.
 */
package stubs;

import android.net.Uri;

import com.sun.net.httpserver.*;

import org.conscrypt.Conscrypt;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.*;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.*;
import java.net.*;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;

import javax.net.ssl.*;

// Stand-in for the app's servers (SimpleConstants), which can't be had here: it binds on this machine only and
// answers from what it was sent. Chat: a message with "to" goes to that user, one without to the sender's room.
public class StubServer extends WebSocketServer {

    public static final Map<String, JSONObject> profiles = new HashMap<>(); // by username
    static final Map<String, String> users = new HashMap<>(); // by token
    static final Set<String> favorites = new HashSet<>(); // token and username
    public static final List<String> feedback = new CopyOnWriteArrayList<>();
    static final CountDownLatch started = new CountDownLatch(2);

    public static void startAll() throws Exception {
        InetAddress host = InetAddress.getLoopbackAddress();
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password), password);
        SSLContext ssl = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        ssl.init(keys.getKeyManagers(), null, null);
        for (int port : new int[]{443, 8082}) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(host, port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", StubServer::answer);
            server.start();
        }
        for (int port : new int[]{8081, 8083}) new StubServer(new InetSocketAddress(host, port), ssl).start();
        started.await();
    }

    // path: /apps/<code>/images/profile/<username>.jpg or /api/1/<code>/<call>[/<username>]
    static synchronized void answer(HttpExchange exchange) throws IOException {
        try {
            byte[] answer = answer(exchange.getRequestURI().getPath().split("/"), Uri.parse("?" + new String(exchange.getRequestBody().readAllBytes())));
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
        } catch (Exception e) { // no such profile
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    static byte[] answer(String[] path, Uri form) throws Exception {
        String last = path[path.length - 1];
        if (path[1].equals("apps")) return Base64.getDecoder().decode(profiles.get(last.replace(".jpg", "")).getString("photo"));
        String token = String.valueOf(form.getQueryParameter("token"));
        String username = form.getQueryParameter("username");
        JSONObject answer = new JSONObject();
        switch (path[4]) {
            case "profile_update":
                JSONObject profile = profiles.remove(users.get(token));
                if (profile == null) token = UUID.randomUUID().toString();
                users.put(token, username);
                profiles.put(username, (profile == null ? new JSONObject() : profile).put("username", username)
                        .put("bio", form.getQueryParameter("bio")).put("description", form.getQueryParameter("description")));
                answer.put("token", token).put("username", username);
                break;
            case "profile_photo_update":
                profiles.get(users.get(token)).put("photo", form.getQueryParameter("photo"));
                break;
            case "get_profile_info":
                answer = new JSONObject(profiles.get(last), new String[]{"username", "bio", "description"});
                break;
            case "favorite_add":
                favorites.add(token + "/" + username);
            case "is_favorited":
                answer.put("is_favorited", favorites.contains(token + "/" + username));
                break;
            case "favorite_delete":
                favorites.remove(token + "/" + username);
                answer.put("is_favorited", false);
                break;
            case "delete_profile":
                profiles.remove(users.remove(token));
                break;
            case "feedback_add":
                feedback.add(form.getQueryParameter("text"));
        }
        return answer.toString().getBytes();
    }

    StubServer(InetSocketAddress address, SSLContext ssl) {
        super(address);
        setReuseAddr(true);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
    }

    static String query(WebSocket connection, String name) {
        return Uri.parse(connection.getResourceDescriptor()).getQueryParameter(name);
    }

    @Override
    public void onMessage(WebSocket sender, String text) {
        try {
            JSONObject message = new JSONObject(text).put("from", query(sender, "username"));
            String to = message.optString("to", null);
            String room = query(sender, "room");
            for (WebSocket connection : getConnections()) {
                boolean forIt = to != null ? to.equals(query(connection, "username")) : room != null && room.equals(query(connection, "room"));
                if (connection != sender && forIt) connection.send(message.toString());
            }
        } catch (JSONException e) {
            sender.close();
        }
    }

    @Override public void onStart() { started.countDown(); }
    @Override public void onOpen(WebSocket connection, ClientHandshake handshake) { }
    @Override public void onClose(WebSocket connection, int code, String reason, boolean remote) { }
    @Override public void onError(WebSocket connection, Exception e) { }
}
