/*
 * Bridges local broadcasts and a websocket. The constructor registers for the outgoing action, and
 * onStart opens the socket with the stored username in the query. Each socket message is passed to
 * keep() and then rebroadcast under the incoming action. Subclasses change the URL, the two
 * actions and keep(), as MelonClientWrapper does. Until onStart has run and the socket is open,
 * onReceive drops what it is given.
 */
package com.lanvelor.texasdatingsite;

import android.content.*;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

// A chat connection (the room's by default) as the user in "username": the extra "message" of messageToServer goes
// out on the socket; what comes in is kept by keep() and comes out under messageToClient.
public class CayirClientWrapper extends BroadcastReceiver {

    final Context mContext;
    private final String mUrl;
    private final String mMessageToClient;
    private WebSocketClient mClient = null;

    public CayirClientWrapper(Context context) {
        // The URL ends in "&" so that onStart can append "username=..." as the next query
        // parameter.
        this(context, SimpleConstants.CAYIR_URL + "?room=" + SimpleConstants.CAYIR_ROOM + "&",
                SimpleConstants.CAYIR_MESSAGE_TO_SERVER, SimpleConstants.CAYIR_MESSAGE_TO_CLIENT);
    }

    CayirClientWrapper(Context context, String url, String messageToServer, String messageToClient) {
        mContext = context;
        mUrl = url;
        mMessageToClient = messageToClient;
        LocalBroadcastManager.getInstance(context).registerReceiver(this, new IntentFilter(messageToServer));
    }

    public void onStart() {
        // A client that is not closed is kept, so calling onStart again does nothing; a closed one
        // is replaced by a new client.
        if (mClient != null && !mClient.isClosed()) return;
        // The username is read at each connect, so a change applies from the next new client. An
        // empty one still connects, as "username=".
        String username = PreferenceManager.getDefaultSharedPreferences(mContext).getString("username", "");
        mClient = new WebSocketClient(URI.create(mUrl + "username=" + Uri.encode(username))) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                // keep() runs before the broadcast, so receivers that reread storage already find
                // the message. LocalBroadcastManager delivers it to receivers on the main thread.
                keep(message);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(mMessageToClient).putExtra("message", message));
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception e) {
                Log.w("CayirClientWrapper", e);
            }
        };
        mClient.connect();
    }

    /**
     * Does nothing here; MelonClientWrapper overrides it to store each message.
     */
    void keep(String message) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Messages arriving while the socket is not open are dropped, not queued.
        if (mClient != null && mClient.isOpen()) mClient.send(intent.getStringExtra("message"));
    }
}
