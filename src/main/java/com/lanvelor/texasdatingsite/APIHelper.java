package com.lanvelor.texasdatingsite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

public class APIHelper {

    // load() posts the form off the main thread; done() gets the JSON answer on it. Failures are only logged.
    static class Call<T> extends AsyncTask<Void, Void, T> {
        final String mUrl;
        final String[] mForm;

        Call(String url, String... form) {
            mUrl = url;
            mForm = form;
        }

        @SuppressWarnings("unchecked")
        T load() throws Exception {
            return (T) post(mUrl, form(mForm));
        }

        void done(T answer) throws JSONException {
        }

        @Override
        protected T doInBackground(Void... voids) {
            try {
                return load();
            } catch (Exception e) {
                Log.w("APIHelper", mUrl, e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(T answer) {
            try {
                if (answer != null) done(answer);
            } catch (JSONException e) {
                Log.w("APIHelper", mUrl, e);
            }
        }
    }

    static byte[] form(String... namesAndValues) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.append(namesAndValues[i]).append('=').append(Uri.encode(namesAndValues[i + 1])).append('&');
        }
        return form.toString().getBytes();
    }

    static JSONObject post(String url, byte[] form) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form);
        try (Scanner answer = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(answer.useDelimiter("\\A").next());
        }
    }

    static void showImage(String url, final ImageView imageView) {
        new Call<Bitmap>(url) {
            @Override
            Bitmap load() throws IOException {
                try (InputStream image = new URL(mUrl).openStream()) {
                    return BitmapFactory.decodeStream(image);
                }
            }

            @Override
            void done(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }
        }.execute();
    }

    public static void showProfile(Context context, String username, final ImageView imageView, final TextView usernameTextView,
                                   final TextView bioTextView, final TextView descriptionTextView) {
        new Call<JSONObject>(SimpleConstants.SIMPLE_API_GET_PROFILE_INFO + Uri.encode(username)) {
            @Override
            void done(JSONObject profile) throws JSONException {
                usernameTextView.setText(profile.getString("username"));
                bioTextView.setText(profile.getString("bio"));
                descriptionTextView.setText(profile.getString("description"));
                showImage(SimpleConstants.SIMPLE_IMAGE_PROFILE_URL + profile.getString("username") + ".jpg", imageView);
            }
        }.execute();
    }

    public static void isFavorited(Context context, String token, String username, Button addToFavoritesButton, Button deleteFromFavoritesButton) {
        favorite(SimpleConstants.SIMPLE_API_IS_FAVORITED, token, username, addToFavoritesButton, deleteFromFavoritesButton);
    }

    public static void addToFavorites(Context context, String token, String username, Button addToFavoritesButton, Button deleteFromFavoritesButton) {
        favorite(SimpleConstants.SIMPLE_API_FAVORITE_ADD, token, username, addToFavoritesButton, deleteFromFavoritesButton);
    }

    public static void deleteFromFavorites(Context context, String token, String username, Button addToFavoritesButton, Button deleteFromFavoritesButton) {
        favorite(SimpleConstants.SIMPLE_API_FAVORITE_DELETE, token, username, addToFavoritesButton, deleteFromFavoritesButton);
    }

    // Each favourite call answers whether the user is favorited now.
    private static void favorite(String url, String token, String username, final Button addToFavoritesButton, final Button deleteFromFavoritesButton) {
        new Call<JSONObject>(url, "token", token, "username", username) {
            @Override
            void done(JSONObject answer) throws JSONException {
                boolean favorited = answer.getBoolean("is_favorited");
                addToFavoritesButton.setVisibility(favorited ? View.GONE : View.VISIBLE);
                deleteFromFavoritesButton.setVisibility(favorited ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }

    public static void deleteProfile(Context context, String token) {
        new Call<JSONObject>(SimpleConstants.SIMPLE_API_DELETE_PROFILE, "token", token).execute();
    }

    public static void sendFeedback(Context context, String token, String text) {
        new Call<JSONObject>(SimpleConstants.SIMPLE_API_FEEDBACK_ADD, "token", token, "text", text).execute();
    }

    // Sends the profile, then the photo if any; keeps the answer's token and username.
    public static void updateProfile(final Activity activity, String token, String username, String bio, String description, final File photo) {
        new Call<JSONObject>(SimpleConstants.SIMPLE_API_PROFILE_UPDATE, "token", token, "username", username, "bio", bio, "description", description) {
            @Override
            JSONObject load() throws Exception {
                JSONObject answer = post(mUrl, form(mForm));
                if (photo != null) {
                    post(SimpleConstants.SIMPLE_API_PROFILE_PHOTO_UPDATE, form("token", answer.getString("token"),
                            "photo", Base64.encodeToString(Files.readAllBytes(photo.toPath()), Base64.NO_WRAP)));
                }
                return answer;
            }

            @Override
            void done(JSONObject answer) throws JSONException {
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putString("simple_token", answer.getString("token"))
                        .putString("username", answer.getString("username")).commit();
                activity.finish();
            }
        }.execute();
    }
}
