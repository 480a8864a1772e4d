/*
 * Reuses CayirClientWrapper's socket and broadcast handling with the one-to-one URL and actions.
 * It overrides keep() so that each incoming message is written to the messages table before it is
 * rebroadcast. ConversationActivity also calls keepMessage to store outgoing messages.
 */
package com.lanvelor.texasdatingsite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

// The one-to-one connection: a message {"to", "text", "uuid"} reaches that user with "from" set.
public class MelonClientWrapper extends CayirClientWrapper {

    public MelonClientWrapper(Context context) {
        super(context, SimpleConstants.MELON_WS_URL + "?namespace=" + SimpleConstants.MELON_NAMESPACE + "&",
                SimpleConstants.MELON_MESSAGE_TO_SERVER, SimpleConstants.MELON_MESSAGE_TO_CLIENT);
    }

    // An incoming message is kept in the conversation with its sender.
    @Override
    void keep(String message) {
        try {
            JSONObject json = new JSONObject(message);
            // The sender becomes both from_user and conversation_with. If "from" or "text" is
            // missing, the message is not stored, but onMessage still broadcasts it. A missing
            // uuid is stored as "".
            keepMessage(mContext, json.getString("from"), json.getString("text"), json.getString("from"), json.optString("uuid"));
        } catch (JSONException e) {
            Log.w("MelonClientWrapper", e);
        }
    }

    static void keepMessage(Context context, String fromUser, String text, String conversationWith, String uuid) {
        // Values are bound as parameters, so quotes in the text are stored as typed. Each call
        // opens and closes its own connection.
        SQLiteDatabase database = new SimpleSqliteHelper(context).getWritableDatabase();
        database.execSQL("insert into messages (from_user, text, conversation_with, uuid) values (?, ?, ?, ?)",
                new Object[]{fromUser, text, conversationWith, uuid});
        database.close();
    }
}
