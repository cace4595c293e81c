/*
 * Robolectric tests of Name_sticker's pack wizard, started with the section list WIZARD as its
 * message. On the first spinner, position 0 leaves the button off and a later position chooses a
 * section. Each next() then shows that section's steps in order, either a spinner or a text field,
 * and the last step's click sends every answer as one create_pack request. Tests then write the
 * make_* and not_res preferences the screen watches and advance the main looper's clock to fire
 * its timers. startWizard resets the server address and mypoint, and some tests call it again to
 * begin a fresh screen.
 */
package sollanix.ownwhatsappsticker.AppStickerActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sollanix.ownwhatsappsticker.AppStickerActivity.NameStickerTest.awaitReply;
import static sollanix.ownwhatsappsticker.AppStickerActivity.NameStickerTest.start;
import static sollanix.ownwhatsappsticker.AppStickerActivity.NameStickerTest.text;
import static sollanix.ownwhatsappsticker.AppStickerActivity.NameStickerTest.toast;
import static sollanix.ownwhatsappsticker.AppStickerActivity.NameStickerTest.type;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import server.StickerServer;
import sollanix.ownwhatsappsticker.R;
import sollanix.ownwhatsappsticker.Utils.GlobalFun;
import sollanix.ownwhatsappsticker.Utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {
    /**
     * Section 4 asks for a language (fa or en), a name with an image, a nickname and a style;
     * section 5 asks only for a nickname. The "Any" style has an empty id, which the server
     * refuses.
     */
    static final String WIZARD = "{\"list\":[{\"id\":\"4\",\"name\":{\"en\":\"Names\"},\"step\":["
            + "{\"id\":\"lang\",\"type\":\"spinner\",\"name\":{\"en\":\"Language\"},\"image\":\"none\","
            + "\"data\":[{\"id\":\"fa\",\"en\":\"Persian\"},{\"id\":\"en\",\"en\":\"English\"}]},"
            + "{\"id\":\"name\",\"type\":\"text\",\"name\":{\"en\":\"Your name\"},\"image\":\"IMAGE\"},"
            + "{\"id\":\"nick\",\"type\":\"text\",\"name\":{\"en\":\"Nickname\"},\"image\":\"none\"},"
            + "{\"id\":\"style\",\"type\":\"spinner\",\"name\":{\"en\":\"Style\"},\"image\":\"none\","
            + "\"data\":[{\"id\":\"s1\",\"en\":\"Bold\"},{\"id\":\"\",\"en\":\"Any\"}]}]},"
            + "{\"id\":\"5\",\"name\":{\"en\":\"Nicknames\"},\"step\":["
            + "{\"id\":\"nick\",\"type\":\"text\",\"name\":{\"en\":\"Nickname\"},\"image\":\"none\"}]}]}";
    StickerServer server;
    Name_sticker screen;

    @Before
    public void startWizard() throws Exception {
        // A second startWizard in the same test keeps the running server, so the single stopServer
        // covers both screens.
        if (server == null) {
            server = new StickerServer(0);
        }
        GlobalFun.server = "http://localhost:" + server.port() + "/";
        GlobalFun.mypoint = false;
        // An 8x6 PNG gives the image step a real file URL; the round loader crops it to a 6x6
        // square starting at (1, 0).
        File image = File.createTempFile("step", ".png");
        image.deleteOnExit();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", image);
        screen = start(WIZARD.replace("IMAGE", image.toURI().toString()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    void pick(int position) {
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(position, false);
        // Idling lets work the selection posted run before the test reads the screen.
        shadowOf(getMainLooper()).idle();
    }

    Button next() {
        Button button = screen.findViewById(R.id.button);
        button.performClick();
        return button;
    }

    /** Moves the main looper on until the condition holds, for real threads that post to it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Tries at most 100 rounds of 100 ms, about 10 s in all, and the final assert fails if the
        // condition still does not hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Answers every step with the given language and style, then creates. */
    void createPack(int language, String name, String nick, int style) throws Exception {
        pick(1);
        next();
        pick(language);
        next();
        type(screen, name);
        next();
        type(screen, nick);
        next();
        pick(style);
        next();
        awaitReply();
    }

    @Test
    public void wizardSendsEveryAnswerToTheServer() throws Exception {
        Button button = screen.findViewById(R.id.button);
        assertFalse(button.isEnabled());
        pick(1);
        assertTrue(button.isEnabled());
        assertEquals("Names", text(screen, R.id.tvTitle));
        next();
        assertEquals("Language", text(screen, R.id.tvMessage));
        pick(1);
        next();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.name1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.spinner).getVisibility());
        // The image is loaded on a real thread, so the looper has to be pumped until the drawable
        // arrives.
        waitFor(() -> ((ImageView) screen.findViewById(R.id.tvImage)).getDrawable() != null);
        // Persian script, to match the fa chosen one step earlier.
        type(screen, "علی");
        next();
        assertEquals(View.GONE, screen.findViewById(R.id.tvImage).getVisibility());
        type(screen, "رضا");
        next();
        assertEquals(screen.getString(R.string.create), button.getText().toString());
        pick(1);
        next();
        awaitReply();
        assertEquals("langʭfa", Utils.getPref(screen, "step1", ""));
        // Entries follow the order of the steps, with secʭ4 first and dilʭen last.
        assertEquals(Collections.singletonList("[secʭ4, langʭfa, nameʭعلی, nickʭرضا, styleʭs1, dilʭen]"), server.packs);
    }

    @Test
    public void progressFollowsThePackUntilItIsConverted() throws Exception {
        createPack(2, "Ali", "Al", 1);
        // make_now 2 of make_all 4 gives the 50% the message must show once a 1 s tick has passed.
        Utils.setPref(screen, "make_all", "4");
        Utils.setPref(screen, "make_now", "2");
        Utils.setPref(screen, "make_res", "true");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> text(screen, R.id.tvMessage).equals(screen.getString(R.string.creating) + " 50%"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
        // make_now reaching make_all switches the message from the percentage to the created text.
        Utils.setPref(screen, "make_now", "4");
        waitFor(() -> text(screen, R.id.tvMessage).equals(screen.getString(R.string.created) + "\n" + screen.getString(R.string.convert_rep)));
        // After not_res is set, the next 1 s tick closes the screen.
        Utils.setPref(screen, "not_res", "true");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void variantPackClosesAfterThreeSecondsAndNoAnswerIsAnError() throws Exception {
        createPack(2, "Ali", "Al", 1);
        // "var" shows the created message at once but closes only after a further 3 s.
        Utils.setPref(screen, "make_res", "var");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(screen.getString(R.string.created) + "\n" + screen.getString(R.string.convert_rep), text(screen, R.id.tvMessage));
        assertFalse(screen.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.isFinishing());

        startWizard();
        createPack(2, "Ali", "Al", 1);
        // No make_res is written for this second pack; the test relies on the screen giving up
        // within 11 s of looper time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(screen.getString(R.string.Err), toast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedPackShowsTheServersMessage() throws Exception {
        // Style 2 sends "styleʭ" with an empty answer, so the server refuses it and stores no
        // pack.
        createPack(2, "Ali", "Al", 2);
        assertEquals("An answer is missing: styleʭ", toast());
        assertTrue(server.packs.isEmpty());
    }

    @Test
    public void textMustMatchTheLanguageAndDifferFromTheEarlierName() throws Exception {
        pick(1);
        next();
        pick(1);
        Button button = next();
        // Latin text after fa is refused as it is typed, before any click.
        type(screen, "Ali");
        assertEquals(screen.getString(R.string.notmatch), toast());
        assertFalse(button.isEnabled());
        type(screen, "علی");
        next();
        type(screen, "");
        assertFalse(button.isEnabled());
        // The nickname may not repeat the name given in the step before.
        type(screen, "علی");
        assertEquals(screen.getString(R.string.samename), toast());
        assertFalse(button.isEnabled());

        startWizard();
        pick(1);
        next();
        // This time the language is en, so Persian text is refused instead.
        pick(2);
        button = next();
        type(screen, "علی");
        assertEquals(screen.getString(R.string.notmatch), toast());
        type(screen, "Ali");
        assertTrue(button.isEnabled());

        // A section without a language step takes any script, whatever an earlier run chose.
        startWizard();
        // On the first spinner, position 2 is section 5, whose only step is the nickname field.
        pick(2);
        button = next();
        type(screen, "علی");
        assertTrue(button.isEnabled());
    }

    @Test
    public void scriptChecks() {
        // Mixed text passes both checks; digits pass the English check but not the Arabic one, and
        // a single space fails the Arabic check.
        assertTrue(Name_sticker.textContainsArabic("سلام دنیا"));
        assertFalse(Name_sticker.textContainsEnglish("سلام دنیا"));
        assertTrue(Name_sticker.textContainsEnglish("Hello world"));
        assertFalse(Name_sticker.textContainsArabic("Hello world"));
        assertTrue(Name_sticker.textContainsArabic("Ali علی"));
        assertTrue(Name_sticker.textContainsEnglish("Ali علی"));
        assertTrue(Name_sticker.textContainsEnglish("123"));
        assertFalse(Name_sticker.textContainsArabic("123"));
        assertFalse(Name_sticker.textContainsArabic(" "));
    }
}
