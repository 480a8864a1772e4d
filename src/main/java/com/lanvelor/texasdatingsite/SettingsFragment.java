/*
 * Builds the account settings screen and wires its buttons. They open the system notification
 * settings for this app, log out, delete the profile on the server and then log out, open
 * SendFeedbackActivity, or fire a view intent. Logout and delete run the same local cleanup in the
 * same order: clear every default SharedPreferences entry, delete profile.jpg from the app data
 * directory, restart MainActivity, then report an analytics path. The preferences handle is
 * fetched once in onCreateView and used later by the click listeners.
 */
package com.lanvelor.texasdatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.File;

public class SettingsFragment extends Fragment {

    View view;
    Button notificationSettingsButton;
    Button deleteProfileButton;
    Button sendFeedbackButton;
    ImageButton openMelonChatButton;
    /**
     * Default preferences for the app, set in onCreateView. The logout and delete listeners clear
     * all of it, not only the login keys.
     */
    private SharedPreferences mSharedPreferences;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        notificationSettingsButton = view.findViewById(R.id.notificationSettingsButton);
        notificationSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Targets the notification screen of the Settings app by explicit component. The
                // two extras name this app by package and uid, so that screen opens on this app's
                // entry.
                intent.setClassName("com.android.settings", "com.android.settings.Settings$AppNotificationSettingsActivity");
                intent.putExtra("app_package", getActivity().getPackageName());
                intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                startActivity(intent);
            }
        });
        deleteProfileButton = view.findViewById(R.id.buttonDeleteProfile);
        sendFeedbackButton = view.findViewById(R.id.buttonSendFeedback);
        openMelonChatButton = view.findViewById(R.id.buttonOpenMelonChat);

        Button logoutbutton = view.findViewById(R.id.button);
        logoutbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                // commit() writes synchronously, so the cleared preferences are on disk before
                // MainActivity starts below. Every key is cleared, including simple_token and
                // username.
                editor.clear().commit();
                String pic_file = getActivity().getApplicationInfo().dataDir + "/profile.jpg";
                File file = new File(pic_file);
                // The boolean result is ignored. If no profile.jpg exists, delete returns false
                // and logout goes on.
                file.delete();
                Intent i = new Intent(getActivity(), MainActivity.class);
                // CLEAR_TOP finishes any activities above an existing MainActivity in the task, so
                // back does not return to this screen. NO_ANIMATION skips the transition.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                getActivity().startActivity(i);
                AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
                application.sendAnalytics("/profile/logout");
            }
        });


        deleteProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token is read into a local before the clear below, so the clear does not
                // change what deleteProfile receives. A missing token yields an empty string.
                final String token = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("simple_token", "");
                APIHelper.deleteProfile(getContext(), token);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                // From here on the steps repeat the logout listener; only the analytics path
                // differs.
                editor.clear().commit();
                String pic_file = getActivity().getApplicationInfo().dataDir + "/profile.jpg";
                File file = new File(pic_file);
                file.delete();
                Intent i = new Intent(getActivity(), MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                getActivity().startActivity(i);
                AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
                application.sendAnalytics("/profile/delete");
            }
        });

        sendFeedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), SendFeedbackActivity.class);
                startActivity(i);
            }
        });

        openMelonChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("."));
                    startActivity(i);
                } catch (Exception e) {
                    // startActivity throws ActivityNotFoundException when no app handles the
                    // intent. Catching it logs the failure instead of letting the exception escape
                    // the click handler.
                    Log.d("notfound", "not found activity for", e);
                }
            }
        });

        return view;
    }

}
