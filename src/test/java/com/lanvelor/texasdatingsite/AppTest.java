package com.lanvelor.texasdatingsite;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACAQAAAAC1D1u3AAAADElEQVR4XmNgYGAAAAAEAAEP0q3kAAAAAElFTkSuQmCC"; // 3x2 PNG

    @BeforeClass
    public static void startStubs() throws Exception {
        StubServer.startAll();
    }

    // Server answers reach the app on the main looper: run it until the condition holds.
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 1000);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // A profile with a photo, made through the server's own calls; answers its token.
    static String newUser(String name) throws Exception {
        String token = APIHelper.post(SimpleConstants.SIMPLE_API_PROFILE_UPDATE,
                APIHelper.form("username", name, "bio", name + "'s bio", "description", "")).getString("token");
        APIHelper.post(SimpleConstants.SIMPLE_API_PROFILE_PHOTO_UPDATE, APIHelper.form("token", token, "photo", PHOTO));
        return token;
    }

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean showsPhoto(Activity activity) {
        Object photo = ((ImageView) activity.findViewById(R.id.imageView)).getDrawable();
        return photo instanceof BitmapDrawable && ((BitmapDrawable) photo).getBitmap().getWidth() == 3;
    }

    static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    static ShowProfileActivity profileOf(String username) {
        return open(ShowProfileActivity.class, new Intent().putExtra("username", username));
    }

    // amy starts the app, and WSService as MainActivity asks for it.
    static Context startAsAmy() {
        preferences().edit().putString("username", "amy").commit();
        Context app = Robolectric.setupActivity(MainActivity.class).getApplication();
        Robolectric.buildService(WSService.class, shadowOf((android.app.Application) app).getNextStartedService()).create().startCommand(0, 1);
        return app;
    }

    // Another user: a plain websocket client of the stand-in that keeps what it receives.
    static class Peer extends WebSocketClient {
        final List<String> received = new CopyOnWriteArrayList<>();

        Peer(String url) throws Exception {
            super(URI.create(url));
            connectBlocking();
        }

        boolean got(String text, String from) {
            return received.stream().anyMatch(m -> m.contains("\"text\":\"" + text + "\"") && m.endsWith("\"from\":\"" + from + "\"}"));
        }

        @Override public void onMessage(String message) { received.add(message); }
        @Override public void onOpen(ServerHandshake handshake) { }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception e) { }
    }

    @Test
    public void startShowsProfileAndSettingsAndStartsWSService() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.findViewById(R.id.buttonUpdate).isShown() && activity.findViewById(R.id.buttonDeleteProfile).isShown());
        assertEquals(WSService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals("/profile_show/me/", ShadowLog.getLogsForTag("analytics").get(0).msg);
    }

    @Test
    public void newUserSavesProfileWithPhotoAndSeesIt() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.buttonUpdate).performClick();
        ProfileUpdateActivity update = open(ProfileUpdateActivity.class, started());
        update.findViewById(R.id.buttonSave).performClick();
        ((TextView) update.findViewById(R.id.editTextUsername)).setText("fay");
        ((TextView) update.findViewById(R.id.editTextBio)).setText("fay's bio");
        update.findViewById(R.id.buttonChoosePhoto).performClick();
        File chosen = File.createTempFile("chosen", ".png");
        Files.write(chosen.toPath(), Base64.getDecoder().decode(PHOTO));
        shadowOf(update).receiveResult(shadowOf(update).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        update.findViewById(R.id.buttonSave).performClick();
        waitFor(update::isFinishing);
        assertNull("an empty username was sent", StubServer.tokenOf(""));
        assertTrue(new File(update.getApplicationInfo().dataDir, "profile.jpg").exists());
        main.pause().resume();
        waitFor(() -> showsPhoto(main.get()));
        assertEquals("fay's bio", text(main.get(), R.id.textViewBio));
    }

    @Test
    public void otherProfileAndItsBigPicture() throws Exception {
        newUser("bob");
        ShowProfileActivity activity = profileOf("bob");
        waitFor(() -> showsPhoto(activity));
        assertEquals("bob's bio", text(activity, R.id.textViewBio));
        activity.findViewById(R.id.buttonBigPicture).performClick();
        PhotoViewActivity photo = open(PhotoViewActivity.class, started());
        waitFor(() -> showsPhoto(photo));
    }

    @Test
    public void unknownUserShowsNothing() throws Exception {
        ShowProfileActivity activity = profileOf("nobody");
        waitFor(activity.findViewById(R.id.buttonAddToFavorites)::isShown);
        assertEquals("", text(activity, R.id.textViewUsername));
    }

    @Test
    public void favoritesAddThenRemove() throws Exception {
        String token = newUser("fan");
        preferences().edit().putString("simple_token", token).commit();
        ShowProfileActivity activity = profileOf("cat");
        View add = activity.findViewById(R.id.buttonAddToFavorites);
        View delete = activity.findViewById(R.id.buttonDeleteFromFavorites);
        waitFor(() -> add.isShown() && !delete.isShown());
        add.performClick();
        waitFor(() -> delete.isShown() && !add.isShown());
        byte[] form = APIHelper.form("token", token, "username", "cat");
        assertTrue(APIHelper.post(SimpleConstants.SIMPLE_API_IS_FAVORITED, form).getBoolean("is_favorited"));
        delete.performClick();
        waitFor(add::isShown);
        assertFalse(APIHelper.post(SimpleConstants.SIMPLE_API_IS_FAVORITED, form).getBoolean("is_favorited"));
    }

    @Test
    public void reportUserSendsFeedback() throws Exception {
        profileOf("gus").findViewById(R.id.buttonReportUser).performClick();
        SendFeedbackActivity feedback = open(SendFeedbackActivity.class, started());
        feedback.findViewById(R.id.buttonSend).performClick();
        waitFor(() -> StubServer.feedback.contains("gus"));
        SendFeedbackActivity empty = Robolectric.setupActivity(SendFeedbackActivity.class);
        empty.findViewById(R.id.buttonSend).performClick();
        assertFalse(empty.isFinishing());
    }

    @Test
    public void logoutClearsPreferencesAndPhoto() throws Exception {
        preferences().edit().putString("username", "eve").commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        File photo = new File(activity.getApplicationInfo().dataDir, "profile.jpg");
        assertTrue(photo.createNewFile());
        activity.findViewById(R.id.button).performClick();
        assertTrue(preferences().getAll().isEmpty());
        assertFalse(photo.exists());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals("/profile/logout", ShadowLog.getLogsForTag("analytics").get(1).msg);
    }

    @Test
    public void deleteProfileForgetsItThenLogsOut() throws Exception {
        preferences().edit().putString("username", "dan").putString("simple_token", newUser("dan")).commit();
        Robolectric.setupActivity(MainActivity.class).findViewById(R.id.buttonDeleteProfile).performClick();
        assertTrue(preferences().getAll().isEmpty());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        waitFor(() -> StubServer.tokenOf("dan") == null);
    }

    @Test
    public void notificationSettingsAskForTheSystemScreen() {
        Robolectric.setupActivity(MainActivity.class).findViewById(R.id.notificationSettingsButton).performClick();
        Intent intent = started();
        assertEquals("com.android.settings.Settings$AppNotificationSettingsActivity", intent.getComponent().getClassName());
        assertEquals("com.lanvelor.texasdatingsite", intent.getStringExtra("app_package"));
    }

    @Test
    public void openChatAppSendsViewIntentAndSurvivesNone() {
        View button = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.buttonOpenMelonChat);
        button.performClick();
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        button.performClick();
        assertFalse(ShadowLog.getLogsForTag("notfound").isEmpty());
    }

    @Test
    public void chatSendsToThatUserAndShowsAndKeepsTheReply() throws Exception {
        startAsAmy();
        Peer bob = new Peer(SimpleConstants.MELON_WS_URL + "?username=bob");
        profileOf("bob").findViewById(R.id.buttonSendMessage).performClick();
        ConversationActivity conversation = open(ConversationActivity.class, started());
        waitFor(() -> { // bob writes until amy's connection is up and his message, kept, shows
            bob.send("{\"to\":\"amy\",\"text\":\"hi amy\"}");
            return text(conversation, R.id.textViewMessages).startsWith("bob: hi amy");
        });
        ((TextView) conversation.findViewById(R.id.editTextMessage)).setText("hi bob");
        conversation.findViewById(R.id.buttonSend).performClick();
        waitFor(() -> bob.got("hi bob", "amy"));
        assertTrue(text(conversation, R.id.textViewMessages).contains("amy: hi bob"));
    }

    @Test
    public void roomMessagesReachTheOtherMembers() throws Exception {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(startAsAmy());
        Peer bob = new Peer(SimpleConstants.CAYIR_URL + "?room=" + SimpleConstants.CAYIR_ROOM + "&username=bob");
        List<String> toClient = new CopyOnWriteArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                toClient.add(intent.getStringExtra("message"));
            }
        };
        broadcasts.registerReceiver(receiver, new IntentFilter(SimpleConstants.CAYIR_MESSAGE_TO_CLIENT));
        waitFor(() -> {
            bob.send("{\"text\":\"hi room\"}");
            return toClient.contains("{\"text\":\"hi room\",\"from\":\"bob\"}");
        });
        broadcasts.sendBroadcast(new Intent(SimpleConstants.CAYIR_MESSAGE_TO_SERVER).putExtra("message", "{\"text\":\"hi bob\"}"));
        waitFor(() -> bob.got("hi bob", "amy"));
        broadcasts.unregisterReceiver(receiver);
    }
}
