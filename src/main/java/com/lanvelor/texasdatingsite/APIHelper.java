/*
 * Runs the app's server calls. Each public method builds a form-encoded body with form() and posts
 * it through post() on a background thread via call(), then applies the parsed JSON answer to the
 * given views on the main thread. showImage fetches and decodes a bitmap the same way. The three
 * favourite methods share favorite() and differ only in the URL. updateProfile chains a second
 * post for the photo, using the token from the first answer.
 */
package com.lanvelor.texasdatingsite;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.*;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.*;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

public class APIHelper {

    // Loads off the main thread and hands the answer to done on it; failures are logged.
    static <T> void call(final Callable<T> load, final Consumer<T> done) {
        // doInBackground runs on a worker thread and onPostExecute on the main thread, so only the
        // done callback may touch views. A load that throws is turned into a null result here. So
        // is a load that returns null, such as a bitmap that will not decode.
        new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... voids) {
                try {
                    return load.call();
                } catch (Exception e) {
                    Log.w("APIHelper", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(T answer) {
                // A null answer skips done, so callbacks never handle a missing answer, and after
                // a failure the views stay as they were.
                if (answer != null) done.accept(answer);
            }
        }.execute();
    }

    /**
     * Arguments come as name, value, name, value, and only values are URL-encoded. An odd count
     * throws ArrayIndexOutOfBoundsException when it reaches the missing value. Example:
     * form("token", "a b", "username", "x&y") gives "token=a%20b&username=x%26y&", with a trailing
     * "&". form() with no arguments gives an empty body.
     */
    static byte[] form(String... namesAndValues) {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            form.append(namesAndValues[i]).append('=').append(Uri.encode(namesAndValues[i + 1])).append('&');
        }
        // Uri.encode leaves only ASCII, so for the ASCII names used here the default charset of
        // getBytes does not change the bytes.
        return form.toString().getBytes();
    }

    /**
     * With doOutput set, writing the body makes this a POST. The body must be written before
     * getInputStream, which sends the request and reads the reply. An HTTP error status makes
     * getInputStream throw, so the caller's call() logs it and done is skipped.
     */
    static JSONObject post(String url, byte[] form) throws Exception {
        URLConnection connection = new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form);
        try (Scanner answer = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes next() return the whole stream as one token. An empty
            // reply throws NoSuchElementException, and a reply that is not a JSON object throws
            // JSONException.
            return new JSONObject(answer.useDelimiter("\\A").next());
        }
    }

    /**
     * The stream is closed by try-with-resources even when decoding fails.
     */
    static void showImage(String url, ImageView imageView) {
        call(() -> {
            try (InputStream image = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(image);
            }
        }, imageView::setImageBitmap);
    }

    public static void showProfile(Context context, String username, ImageView imageView, TextView usernameTextView,
                                   TextView bioTextView, TextView descriptionTextView) {
        // The username travels in the URL, encoded so that a "/" or a space stays within one path
        // segment, and the body is empty. Absent fields show as empty text, because optString
        // returns "" for missing keys.
        call(() -> post(SimpleConstants.SIMPLE_API_GET_PROFILE_INFO + Uri.encode(username), form()), profile -> {
            usernameTextView.setText(profile.optString("username"));
            bioTextView.setText(profile.optString("bio"));
            descriptionTextView.setText(profile.optString("description"));
            // The photo request starts only after the profile answer arrives. Its URL uses the
            // answer's username, so an answer without one asks for just ".jpg" under the image
            // base URL.
            showImage(SimpleConstants.SIMPLE_IMAGE_PROFILE_URL + profile.optString("username") + ".jpg", imageView);
        });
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
    private static void favorite(String url, String token, String username, Button addToFavoritesButton, Button deleteFromFavoritesButton) {
        // Visibility comes from the answer alone, so the two buttons always show opposite states.
        // An answer without "is_favorited" counts as false and shows the add button.
        call(() -> post(url, form("token", token, "username", username)), answer -> {
            boolean favorited = answer.optBoolean("is_favorited");
            addToFavoritesButton.setVisibility(favorited ? View.GONE : View.VISIBLE);
            deleteFromFavoritesButton.setVisibility(favorited ? View.VISIBLE : View.GONE);
        });
    }

    public static void deleteProfile(Context context, String token) {
        // The answer is ignored; a failure only shows up in the log written by call().
        call(() -> post(SimpleConstants.SIMPLE_API_DELETE_PROFILE, form("token", token)), answer -> { });
    }

    public static void sendFeedback(Context context, String token, String text) {
        call(() -> post(SimpleConstants.SIMPLE_API_FEEDBACK_ADD, form("token", token, "text", text)), answer -> { });
    }

    // Sends the profile, then the photo, kept as profile.jpg; keeps the answer's token and username.
    public static void updateProfile(Activity activity, String token, String username, String bio, String description, Uri photo) {
        // Both posts run in one background load, so the photo is sent only after the profile post
        // succeeds. If either post throws, done never runs: the activity stays open and the
        // preferences are unchanged.
        call(() -> {
            JSONObject answer = post(SimpleConstants.SIMPLE_API_PROFILE_UPDATE,
                    form("token", token, "username", username, "bio", bio, "description", description));
            if (photo != null) {
                // The picked content is first copied into dataDir, which leaves a local copy and
                // gives Files.readAllBytes a path to read. REPLACE_EXISTING overwrites the
                // previous copy.
                Path file = Paths.get(activity.getApplicationInfo().dataDir, "profile.jpg");
                try (InputStream image = activity.getContentResolver().openInputStream(photo)) {
                    Files.copy(image, file, StandardCopyOption.REPLACE_EXISTING);
                }
                // The photo goes out with the token the first answer returned, not the one passed
                // in; for a user who never saved, the passed token is "". NO_WRAP keeps line
                // breaks out of the Base64 text.
                post(SimpleConstants.SIMPLE_API_PROFILE_PHOTO_UPDATE, form("token", answer.getString("token"),
                        "photo", Base64.encodeToString(Files.readAllBytes(file), Base64.NO_WRAP)));
            }
            return answer;
        }, answer -> {
            // commit writes synchronously before finish, so the next screen reads the new values.
            // optString stores "" for a missing field.
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("simple_token", answer.optString("token"))
                    .putString("username", answer.optString("username")).commit();
            activity.finish();
        });
    }
}
