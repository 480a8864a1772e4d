/*
 * Shows the main screen and starts WSService each time the activity is created; if the service is
 * already running, Android only delivers it another start command.
 */
package com.lanvelor.texasdatingsite;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class MainActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startService(new Intent(this, WSService.class));
    }
}
