/*
 * Shows another member's profile, named by the username intent extra, and offers actions on it.
 * With a non-empty username it loads the profile into the views through APIHelper and logs an
 * analytics path. It also wires the photo and message buttons, each of which passes username on to
 * the next activity. The favorites and report buttons are wired in all cases, using the
 * simple_token read once from default preferences. APIHelper.isFavorited receives both favorite
 * buttons, and each favorite click hides the tapped button before handing both buttons to
 * APIHelper.
 */
package com.lanvelor.texasdatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ShowProfileActivity extends ActionBarActivity {

    private SharedPreferences mSharedPreferences;
    /**
     * Set only from the username extra; it stays null when the intent carries no extras.
     */
    String username;


    Button addToFavoritesButton;
    Button deleteFromFavoritesButton;
    Button reportUserButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        TextView usernameTextView = (TextView) findViewById(R.id.textViewUsername);
        TextView bioTextView = (TextView) findViewById(R.id.textViewBio);
        TextView descriptionTextView = (TextView) findViewById(R.id.textViewDescription);
        Button bigPictureButton = (Button) findViewById(R.id.buttonBigPicture);
        Button sendMessageButton = (Button) findViewById(R.id.buttonSendMessage);
        this.addToFavoritesButton = (Button) findViewById(R.id.buttonAddToFavorites);
        this.deleteFromFavoritesButton = (Button) findViewById(R.id.buttonDeleteFromFavorites);
        this.reportUserButton = (Button) findViewById(R.id.buttonReportUser);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            username = extras.getString("username");
            // TextUtils.isEmpty treats null and "" alike, so a missing key or an empty name skips
            // loading and leaves the photo and message buttons without listeners.
            if (!TextUtils.isEmpty(username)) {
                APIHelper.showProfile(ShowProfileActivity.this, username, imageView, usernameTextView, bioTextView, descriptionTextView);
                AnalyticsApplication application = (AnalyticsApplication) getApplication();
                application.sendAnalytics("/profile_show/" + username);

                bigPictureButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ShowProfileActivity.this, PhotoViewActivity.class);
                        // Builds the full-size image address; for example, username ann gives
                        // SIMPLE_IMAGE_PROFILE_URL + "ann.jpg".
                        String image_url = SimpleConstants.SIMPLE_IMAGE_PROFILE_URL + username + ".jpg";
                        intent.putExtra("image_url", image_url);
                        startActivity(intent);
                    }
                });

                sendMessageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ShowProfileActivity.this, ConversationActivity.class);
                        intent.putExtra("talking_to", username);
                        startActivity(intent);
                    }
                });

            }
        }
        // Read once here and captured by the listeners, hence final, so a token changed later is
        // not seen until the activity is recreated. These lines run even without a username extra,
        // in which case username is null in the calls below.
        final String token = mSharedPreferences.getString("simple_token", "");
        APIHelper.isFavorited(ShowProfileActivity.this, token, username, addToFavoritesButton, deleteFromFavoritesButton);

        addToFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the tapped button first means it cannot be tapped again while APIHelper
                // handles the request; both buttons are passed on.
                addToFavoritesButton.setVisibility(View.GONE);
                APIHelper.addToFavorites(ShowProfileActivity.this, token, username, addToFavoritesButton, deleteFromFavoritesButton);
            }
        });

        deleteFromFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteFromFavoritesButton.setVisibility(View.GONE);
                APIHelper.deleteFromFavorites(ShowProfileActivity.this, token, username, addToFavoritesButton, deleteFromFavoritesButton);
            }
        });

        reportUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShowProfileActivity.this, SendFeedbackActivity.class);
                // The reported username goes to the feedback screen under the key text.
                intent.putExtra("text", username);
                startActivity(intent);
            }
        });
    }
}
