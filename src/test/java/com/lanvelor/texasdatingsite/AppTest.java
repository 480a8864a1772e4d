/*
 * Robolectric tests that drive the activities by clicks against the local servers started once in
 * startStubs, then wait on the main looper for the answers. logIn makes users directly with
 * APIHelper.post and stores their name and token as the app would. Peer connects a second user,
 * bob, over a plain websocket to check chat traffic in both directions. The server state in
 * StubServer's static maps lasts for the whole class, so most tests use their own usernames.
 */
package com.lanvelor.texasdatingsite;

import static com.lanvelor.texasdatingsite.SimpleConstants.*;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.URI;
import java.net.http.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The same drawable is uploaded by logIn and returned as the picked photo in the profile test.
     */
    static final File PHOTO = new File("src/main/res/drawable/chat.png");

    @BeforeClass
    public static void startStubs() throws Exception {
        // startAll blocks until both websocket servers report they have started.
        StubServer.startAll();
    }

    // Server answers reach the app on the main looper: run it until the condition holds.
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round checks the condition, sleeps 10 ms and runs queued main-thread tasks such as
        // onPostExecute. It gives up after 1000 rounds, about 10 seconds plus the time the tasks
        // take.
        for (int i = 0; !condition.call(); i++) {
            assertTrue("timed out", i < 1000);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // A new user with a photo, made through the server's own calls, logs in.
    static void logIn(String name) throws Exception {
        // No token is sent, so the answer carries a new token, which the photo upload then uses.
        String token = APIHelper.post(SIMPLE_API_PROFILE_UPDATE, APIHelper.form("username", name, "bio", name + "'s bio", "description", "")).getString("token");
        APIHelper.post(SIMPLE_API_PROFILE_PHOTO_UPDATE, APIHelper.form("token", token, "photo", Base64.getEncoder().encodeToString(Files.readAllBytes(PHOTO.toPath()))));
        // commit writes synchronously, so activities opened next see this user.
        preferences().edit().putString("username", name).putString("simple_token", token).commit();
    }

    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(getApplication());
    }

    static Intent started() {
        // Each call takes the next recorded startActivity intent, so calls must follow the clicks
        // in order.
        return shadowOf(getApplication()).getNextStartedActivity();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean showsPhoto(Activity activity) {
        return ((ImageView) activity.findViewById(R.id.imageView)).getDrawable() != null;
    }

    static <T extends Activity> T open(Class<T> activity, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, so the server calls made in
        // onCreate are already queued when this returns.
        return buildActivity(activity, intent).setup().get();
    }

    static ShowProfileActivity profileOf(String username) {
        return open(ShowProfileActivity.class, new Intent().putExtra("username", username));
    }

    // Another user, bob: a plain websocket client of the stand-in; amy starts the app and WSService.
    static class Peer implements WebSocket.Listener {
        final List<String> received = new CopyOnWriteArrayList<>();
        final WebSocket socket;

        Peer(String url) throws Exception {
            // join waits for bob's handshake. Robolectric only records startService, so the
            // service is then created and sent a start command by hand.
            socket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(url + "username=bob"), this).join();
            logIn("amy");
            setupActivity(MainActivity.class);
            buildService(WSService.class, shadowOf(getApplication()).getNextStartedService()).create().startCommand(0, 1);
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence text, boolean last) {
            // Texts arrive on HttpClient threads, hence the copy-on-write list. request(1) asks
            // for the next message, and without it no more arrive.
            received.add(text.toString());
            webSocket.request(1);
            return null;
        }
    }

    @Test
    public void startAndSettingsButtons() {
        // Checks several things in turn: creating the main screen starts WSService and logs its
        // analytics path, and the settings button opens this package's notification settings. It
        // also checks that the chat button fires a VIEW intent.
        MainActivity activity = setupActivity(MainActivity.class);
        assertEquals(WSService.class.getName(), shadowOf(getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals("/profile_show/me/", ShadowLog.getLogsForTag("analytics").get(0).msg);
        activity.findViewById(R.id.notificationSettingsButton).performClick();
        Intent intent = started();
        assertEquals("com.android.settings.Settings$AppNotificationSettingsActivity", intent.getComponent().getClassName());
        assertEquals(PACKAGE, intent.getStringExtra("app_package"));
        View openChat = activity.findViewById(R.id.buttonOpenMelonChat);
        openChat.performClick();
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        // From here, starting an activity that nothing resolves throws in Robolectric. The second
        // click therefore checks that the failure is caught and logged under "notfound".
        shadowOf(getApplication()).checkActivities(true);
        openChat.performClick(); // nothing handles it
        assertFalse(ShadowLog.getLogsForTag("notfound").isEmpty());
    }

    @Test
    public void newUserSavesProfileWithPhotoAndSeesIt() throws Exception {
        ActivityController<MainActivity> main = buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.buttonUpdate).performClick();
        ProfileUpdateActivity update = open(ProfileUpdateActivity.class, started());
        ((TextView) update.findViewById(R.id.editTextUsername)).setText("fay");
        update.findViewById(R.id.buttonChoosePhoto).performClick();
        // Answers the picker intent with the photo file, which sets photo through
        // onActivityResult.
        shadowOf(update).receiveResult(shadowOf(update).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PHOTO)));
        update.findViewById(R.id.buttonSave).performClick();
        // finish runs only after both posts succeed, so this waits for the whole save.
        waitFor(update::isFinishing);
        assertTrue(new File(update.getApplicationInfo().dataDir, "profile.jpg").exists());
        // The main screen is paused and resumed, then expected to show the saved name and photo.
        main.pause().resume();
        waitFor(() -> showsPhoto(main.get()) && text(main.get(), R.id.textViewUsername).equals("fay"));
    }

    @Test
    public void otherProfileAndItsBigPicture() throws Exception {
        logIn("bob");
        ShowProfileActivity activity = profileOf("bob");
        // The bitmap comes from a second request that starts only after the profile answer, so the
        // test waits for both.
        waitFor(() -> showsPhoto(activity) && text(activity, R.id.textViewBio).equals("bob's bio"));
        activity.findViewById(R.id.buttonBigPicture).performClick();
        PhotoViewActivity photo = open(PhotoViewActivity.class, started());
        waitFor(() -> showsPhoto(photo));
    }

    @Test
    public void favoritesAddThenRemove() throws Exception {
        logIn("fan");
        // No profile exists for cat, so its profile request fails and the text stays empty. The
        // favourite state, keyed only by token and username, still sets the buttons.
        ShowProfileActivity activity = profileOf("cat");
        View add = activity.findViewById(R.id.buttonAddToFavorites);
        View delete = activity.findViewById(R.id.buttonDeleteFromFavorites);
        waitFor(() -> add.isShown() && !delete.isShown());
        assertEquals("", text(activity, R.id.textViewUsername)); // no such profile
        add.performClick();
        waitFor(() -> delete.isShown() && !add.isShown());
        delete.performClick();
        waitFor(() -> add.isShown() && !delete.isShown());
    }

    @Test
    public void reportUserSendsFeedbackButNotAnEmptyOne() throws Exception {
        // contains matches whole elements, so the report must prefill exactly "gus" as the text.
        profileOf("gus").findViewById(R.id.buttonReportUser).performClick();
        open(SendFeedbackActivity.class, started()).findViewById(R.id.buttonSend).performClick();
        waitFor(() -> StubServer.feedback.contains("gus"));
        // Opened without an extra, the field is empty, so send must neither post nor finish.
        SendFeedbackActivity empty = setupActivity(SendFeedbackActivity.class);
        empty.findViewById(R.id.buttonSend).performClick();
        assertFalse(empty.isFinishing());
    }

    @Test
    public void logoutAndDeleteProfileClearPreferencesAndPhoto() throws Exception {
        MainActivity activity = setupActivity(MainActivity.class);
        File photo = new File(activity.getApplicationInfo().dataDir, "profile.jpg");
        // eve logs out through R.id.button and dan deletes his profile. Both must clear
        // preferences, remove profile.jpg and reopen the main screen before any server answer. The
        // deletion on the server is awaited afterwards.
        for (String name : new String[]{"eve", "dan"}) {
            logIn(name);
            // createNewFile returns false if the file still exists, so the second round also
            // checks that the first one removed it.
            assertTrue(photo.createNewFile());
            activity.findViewById(name.equals("eve") ? R.id.button : R.id.buttonDeleteProfile).performClick();
            assertTrue(preferences().getAll().isEmpty() && !photo.exists());
            assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        }
        waitFor(() -> !StubServer.profiles.containsKey("dan"));
        // Index 0 holds the path logged when the main screen was created.
        assertEquals("/profile/logout", ShadowLog.getLogsForTag("analytics").get(1).msg);
    }

    @Test
    public void chatSendsToThatUserAndShowsAndKeepsTheReply() throws Exception {
        // The URL ends in "?" so that Peer can append "username=bob".
        Peer bob = new Peer(MELON_WS_URL + "?");
        profileOf("bob").findViewById(R.id.buttonSendMessage).performClick();
        ConversationActivity conversation = open(ConversationActivity.class, started());
        // Sends made before amy's socket is open are not delivered, so bob resends until the
        // screen shows one. Extra copies only add lines after the first, so startsWith still
        // matches.
        waitFor(() -> { // until amy's connection is up
            bob.socket.sendText("{\"to\":\"amy\",\"text\":\"hi amy\"}", true).join();
            return text(conversation, R.id.textViewMessages).startsWith("bob: hi amy");
        });
        ((TextView) conversation.findViewById(R.id.editTextMessage)).setText("hi bob");
        conversation.findViewById(R.id.buttonSend).performClick();
        // The list's toString joins every text bob received, so any of them may hold the reply.
        waitFor(() -> bob.received.toString().contains("\"hi bob\""));
    }

    @Test
    public void roomMessagesReachTheOtherMembers() throws Exception {
        Peer bob = new Peer(CAYIR_URL + "?room=" + CAYIR_ROOM + "&");
        Intent message = new Intent(CAYIR_MESSAGE_TO_SERVER).putExtra("message", "{\"text\":\"hi room\"}");
        waitFor(() -> { // until amy's connection is up
            // amy's wrapper drops the broadcast until her socket is open, hence the resend on
            // every round.
            LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(message);
            return bob.received.toString().contains("\"hi room\"");
        });
    }
}
