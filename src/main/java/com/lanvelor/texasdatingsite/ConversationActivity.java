/*
 * Shows one conversation, named by the "talking_to" extra, from the local messages table. A send
 * stores the message through MelonClientWrapper.keepMessage, broadcasts it as JSON to the
 * MelonClientWrapper that puts it on the socket, and redraws. Incoming messages trigger a redraw
 * through messageReceiver, which is registered in onCreate and removed in onDestroy.
 */
package com.lanvelor.texasdatingsite;

import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.UUID;

public class ConversationActivity extends ActionBarActivity {

    String talkingTo;
    TextView messagesTextView;

    /**
     * The broadcast's content is ignored and the whole conversation is reread, since keep() has
     * stored the message before the broadcast.
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        talkingTo = getIntent().getStringExtra("talking_to");
        messagesTextView = (TextView) findViewById(R.id.textViewMessages);
        final EditText messageEditText = (EditText) findViewById(R.id.editTextMessage);
        // This name labels outgoing rows; with no stored username they show as ": text".
        final String username = PreferenceManager.getDefaultSharedPreferences(this).getString("username", "");

        showMessages();
        LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, new IntentFilter(SimpleConstants.MELON_MESSAGE_TO_CLIENT));

        findViewById(R.id.buttonSend).setOnClickListener(view -> {
            String text = messageEditText.getText().toString();
            // Empty input neither stores nor sends anything.
            if (TextUtils.isEmpty(text)) return;
            // The same uuid goes into the stored row and into the outgoing JSON.
            String uuid = UUID.randomUUID().toString();
            // Outgoing rows get the recipient as conversation_with, and incoming ones get the
            // sender, so both directions land in one conversation.
            MelonClientWrapper.keepMessage(this, username, text, talkingTo, uuid);
            // JSONObject.quote escapes quotes and backslashes, so text such as say "hi" stays
            // valid JSON. The uuid needs no escaping, since it holds only hex digits and hyphens.
            String message = "{\"to\":" + JSONObject.quote(talkingTo) + ",\"text\":" + JSONObject.quote(text) + ",\"uuid\":\"" + uuid + "\"}";
            LocalBroadcastManager.getInstance(this).sendBroadcast(
                    new Intent(SimpleConstants.MELON_MESSAGE_TO_SERVER).putExtra("message", message));
            showMessages();
            messageEditText.setText("");
        });
    }

    // As the messages table keeps it: MelonClientWrapper keeps a message before it comes out here.
    void showMessages() {
        // Clears the view, then rebuilds it from every row ordered by _id, as lines such as "bob:
        // hi amy".
        messagesTextView.setText("");
        // The database is opened for each redraw and closed once the rows are read.
        SQLiteDatabase database = new SimpleSqliteHelper(this).getReadableDatabase();
        Cursor cursor = database.rawQuery("select from_user, text from messages where conversation_with = ? order by _id", new String[]{talkingTo});
        while (cursor.moveToNext()) messagesTextView.append(cursor.getString(0) + ": " + cursor.getString(1) + "\n");
        cursor.close();
        database.close();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops redraws from being sent to a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        super.onDestroy();
    }
}
