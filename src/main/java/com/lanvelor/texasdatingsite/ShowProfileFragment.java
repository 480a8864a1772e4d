/*
 * Shows the signed-in user's own profile, taking the name from the username preference rather than
 * from an intent. onCreateView loads the profile through APIHelper only when that name is
 * non-empty, sends an analytics path and wires the photo and edit buttons. onResume reloads the
 * profile each time the fragment comes back to the front, such as after ProfileUpdateActivity
 * closes.
 */
package com.lanvelor.texasdatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ShowProfileFragment extends Fragment {

    View view;
    ImageView imageView;
    TextView usernameTextView;
    TextView bioTextView;
    TextView descriptionTextView;
    Button bigPictureButton;
    Button updateButton;
    String username;

    Button addToFavoritesButton;

    private SharedPreferences mSharedPreferences;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_show_profile, container, false);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        imageView = view.findViewById(R.id.imageView);
        usernameTextView = view.findViewById(R.id.textViewUsername);
        bioTextView = view.findViewById(R.id.textViewBio);
        descriptionTextView = view.findViewById(R.id.textViewDescription);
        bigPictureButton = view.findViewById(R.id.buttonBigPicture);
        updateButton = view.findViewById(R.id.buttonUpdate);

        // The empty default keeps the name non-null, so the concatenations below never contain
        // "null". With no stored name, the analytics path ends in "/profile_show/me/".
        username = mSharedPreferences.getString("username", "");
        if (!TextUtils.isEmpty(username)) {
            APIHelper.showProfile(getActivity(), username, imageView, usernameTextView, bioTextView, descriptionTextView);
        }
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        application.sendAnalytics("/profile_show/me/"+username);
        bigPictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                String image_url = SimpleConstants.SIMPLE_IMAGE_PROFILE_URL + username + ".jpg";
                intent.putExtra("image_url", image_url);
                startActivity(intent);
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ProfileUpdateActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the name because preferences may have changed while the fragment was away;
        // unlike onCreateView, there is no empty check here. On first display onResume follows
        // onCreateView, so showProfile runs twice.
        username = mSharedPreferences.getString("username", "");
        APIHelper.showProfile(getActivity(), username, imageView, usernameTextView, bioTextView, descriptionTextView);
    }

}
