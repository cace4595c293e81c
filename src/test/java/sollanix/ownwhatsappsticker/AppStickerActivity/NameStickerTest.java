/*
 * Robolectric tests of Name_sticker's dialog modes. Each test starts the screen through
 * navigateBase with a message: "info", "bug", or a points JSON, which is read as such when
 * GlobalFun.mypoint is true. Tests that make requests point GlobalFun.server at a StickerServer on
 * a free port, or at a port nobody listens on. awaitReply lets the request a click started finish,
 * and delivers its result on the main looper, before anything is asserted. GlobalFun's fields are
 * static and outlive a test, so stopServer resets mypoint and each test sets id or server itself.
 */
package sollanix.ownwhatsappsticker.AppStickerActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.StickerServer;
import sollanix.ownwhatsappsticker.R;
import sollanix.ownwhatsappsticker.Utils.GlobalFun;

@RunWith(RobolectricTestRunner.class)
public class NameStickerTest {
    /**
     * The points reply: 5 points, own code 1234 and 2 packs, which the title and code lines show.
     */
    static final String POINTS = "{\"points\":5,\"code\":1234,\"count\":2,\"mcode\":\"false\",\"time\":\"0\"}";
    StickerServer server;

    /**
     * setup() runs the activity through create, start and resume, so its views are filled before
     * the test reads them.
     */
    static Name_sticker start(String msg) {
        return Robolectric.buildActivity(Name_sticker.class,
                Name_sticker.navigateBase(RuntimeEnvironment.getApplication(), msg)).setup().get();
    }

    static String text(Name_sticker screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The toasts carry a custom view whose R.id.text holds the message; if no toast was shown,
     * getLatestToast is null and this throws.
     */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    static void type(Name_sticker screen, String text) {
        ((EditText) screen.findViewById(R.id.name2)).setText(text);
    }

    /** Waits for the server request that a click started and delivers its reply. */
    static void awaitReply() throws InterruptedException {
        // SERIAL_EXECUTOR runs one task at a time in the order given, so this countdown runs only
        // after the request the click queued has left doInBackground.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // onPostExecute was posted to the main looper, which Robolectric runs only when it is
        // idled; idling delivers the reply to the screen.
        shadowOf(getMainLooper()).idle();
    }

    StickerServer serve(String... codes) throws Exception {
        // Port 0 lets the system pick a free port, and each code starts at 0 points.
        server = new StickerServer(0, codes);
        // GlobalFun.server is static, so every later request in this JVM goes to this server until
        // the value is changed.
        GlobalFun.server = "http://localhost:" + server.port() + "/";
        return server;
    }

    Name_sticker points() throws Exception {
        // 1234 is the user's own code, as in POINTS, and 5678 is a friend's code.
        serve("1234", "5678");
        GlobalFun.mypoint = true;
        return start(POINTS);
    }

    @After
    public void stopServer() {
        // server stays null in tests that never call serve.
        if (server != null) {
            server.stop();
        }
        GlobalFun.mypoint = false;
    }

    @Test
    public void infoScreenShowsTheProblemAndOkCloses() {
        GlobalFun.id = "42";
        Name_sticker screen = start("info");
        assertEquals(screen.getString(R.string.adding_problem), text(screen, R.id.tvTitle));
        assertEquals(screen.getString(R.string.promlemexplain), text(screen, R.id.tvMessage));
        Button ok = screen.findViewById(R.id.button);
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bugReportSendsTheDescriptionAndShowsTheReply() throws Exception {
        // No codes are needed, since only a bug report is sent.
        serve();
        GlobalFun.id = "42";
        Name_sticker screen = start("bug");
        Button ok = screen.findViewById(R.id.button);
        assertEquals(screen.getString(R.string.report_err), text(screen, R.id.tvTitle));
        assertEquals(screen.getString(R.string.shortdisc), ((EditText) screen.findViewById(R.id.name2)).getHint().toString());
        assertFalse(ok.isEnabled());
        type(screen, "blurry icon");
        assertTrue(ok.isEnabled());
        // Clearing the field disables the button again, so only a non-empty description can be
        // sent.
        type(screen, "");
        assertFalse(ok.isEnabled());
        type(screen, "blurry icon");
        ok.performClick();
        awaitReply();
        // The server receives description, id and SDK level joined by ʭ, so 35 ties this test to
        // the SDK level Robolectric runs at.
        assertEquals(Collections.singletonList("blurry iconʭ42ʭ35"), server.bugs);
        assertEquals("Thank you, your report was received.", toast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bugReportWithoutNetworkOrServerShowsAnError() throws Exception {
        GlobalFun.id = "42";
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, GlobalFun.isInternetConnected is false, so no request is sent
        // and no awaitReply is needed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Name_sticker offline = start("bug");
        type(offline, "crash");
        offline.findViewById(R.id.button).performClick();
        assertEquals(offline.getString(R.string.labal_no_internet_connection), toast());
        assertTrue(offline.isFinishing());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Binding port 0 and then closing the socket leaves a port with no listener, so the
        // connection is refused and MyAsyncTask returns "".
        try (ServerSocket free = new ServerSocket(0)) {
            GlobalFun.server = "http://localhost:" + free.getLocalPort() + "/";
        }
        Name_sticker noServer = start("bug");
        type(noServer, "crash");
        noServer.findViewById(R.id.button).performClick();
        awaitReply();
        assertEquals(noServer.getString(R.string.Err), toast());
    }

    @Test
    public void pointsShowTheCodeAndTappingItCopiesIt() throws Exception {
        Name_sticker screen = points();
        assertEquals("You have (5) point.\nYou can make (2) packs", text(screen, R.id.tvTitle));
        assertEquals("Your code: 1234", text(screen, R.id.tvCode));
        screen.findViewById(R.id.tvCode).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied: 1234", toast());
    }

    @Test
    public void emptyFieldSharesTheOwnCode() throws Exception {
        Name_sticker screen = points();
        screen.findViewById(R.id.button).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is share_txt1, then the own code, then share_txt2, then the store link.
        assertEquals(screen.getString(R.string.share_txt1) + "1234" + screen.getString(R.string.share_txt2)
                + "https://play.google.com/store/apps/details?id=sollanix.ownwhatsappsticker", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void friendsCodeIsRedeemed() throws Exception {
        Name_sticker screen = points();
        Button ok = screen.findViewById(R.id.button);
        type(screen, "5678");
        assertTrue(ok.isEnabled());
        assertEquals(screen.getString(R.string.button_ok), ok.getText().toString());
        ok.performClick();
        awaitReply();
        // 5678 started at 0 and gained the server's invite bonus of 2.
        assertEquals(2, (int) server.points.get("5678"));
        assertEquals("Code 5678 now has 2 points.", toast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void badOrUnknownCodeIsRefused() throws Exception {
        Name_sticker screen = points();
        Button ok = screen.findViewById(R.id.button);
        // A code containing a letter keeps the button off, so no request can be made.
        type(screen, "12a");
        assertFalse(ok.isEnabled());
        type(screen, "9999");
        ok.performClick();
        // The button stays off while the request runs. It comes back after a refusal so another
        // code can be tried, and the screen stays open.
        assertFalse(ok.isEnabled());
        awaitReply();
        assertEquals("No user has the code 9999.", toast());
        assertTrue(ok.isEnabled());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void watchedAdEarnsPointsAndCannotBePlayedTwice() throws Exception {
        Name_sticker screen = points();
        View reward = screen.findViewById(R.id.reward);
        assertEquals(View.VISIBLE, reward.getVisibility());
        // The stub ad plays straight through to its reward, and the server adds 1 point to the own
        // code 1234.
        reward.performClick();
        awaitReply();
        assertEquals(1, (int) server.points.get("1234"));
        assertEquals("Code 1234 now has 1 points.", toast());
        assertTrue(screen.isFinishing());
        // The stub TapsellPlus shows each loaded response id once only, and calls onError for a
        // second showing.
        reward.performClick();
        assertEquals(screen.getString(R.string.Err), toast());
    }
}
