/*
 * Edits the signed-in user's profile. onCreate fills the fields from the server when a username is
 * stored. The choose-photo button starts a picker whose result lands in photo. Save hands the
 * fields, the stored token and any chosen photo to APIHelper.updateProfile, which finishes the
 * activity once both posts succeed.
 */
package com.lanvelor.texasdatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

public class ProfileUpdateActivity extends ActionBarActivity {

    /**
     * Null until a picker result arrives; a null photo makes updateProfile skip the photo upload.
     */
    Uri photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_update);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        final EditText usernameEditText = (EditText) findViewById(R.id.editTextUsername);
        final EditText bioEditText = (EditText) findViewById(R.id.editTextBio);
        final EditText descriptionEditText = (EditText) findViewById(R.id.editTextDescription);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String username = sharedPreferences.getString("username", "");
        // With no stored username the fields start empty.
        if (!TextUtils.isEmpty(username)) {
            // EditText is a TextView, so the server's values prefill the form. Anything typed
            // before the answer arrives is overwritten by it.
            APIHelper.showProfile(this, username, imageView, usernameEditText, bioEditText, descriptionEditText);
        }

        findViewById(R.id.buttonChoosePhoto).setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // onActivityResult does not check the request code, so any successful result is taken
            // as the photo.
            startActivityForResult(intent, 0);
        });

        findViewById(R.id.buttonSave).setOnClickListener(view -> {
            String newUsername = usernameEditText.getText().toString();
            // Only the username is required; bio and description may be empty.
            if (!TextUtils.isEmpty(newUsername)) {
                // The token is "" for a user who has never saved. The answer then supplies the
                // token that is stored afterwards.
                APIHelper.updateProfile(this, sharedPreferences.getString("simple_token", ""), newUsername,
                        bioEditText.getText().toString(), descriptionEditText.getText().toString(), photo);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves any earlier choice in place.
        if (resultCode == RESULT_OK) photo = data.getData();
    }
}
