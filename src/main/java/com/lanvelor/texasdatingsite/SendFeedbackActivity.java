/*
 * Sends the text of one field, prefilled from the "text" extra, as feedback under the stored
 * token.
 */
package com.lanvelor.texasdatingsite;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.widget.EditText;

public class SendFeedbackActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_feedback);
        final EditText feedbackEditText = (EditText) findViewById(R.id.editTextFeedback);
        feedbackEditText.setText(getIntent().getStringExtra("text"));

        findViewById(R.id.buttonSend).setOnClickListener(view -> {
            String text = feedbackEditText.getText().toString();
            // Empty text keeps the screen open and sends nothing. finish runs as soon as the
            // request is started, so a failed send only shows up in the log.
            if (!TextUtils.isEmpty(text)) {
                APIHelper.sendFeedback(this, PreferenceManager.getDefaultSharedPreferences(this).getString("simple_token", ""), text);
                finish();
            }
        });
    }
}
