/*
 * Prints what Name_sticker shows for one start instead of asserting. The msg, id, mypoint and
 * server system properties choose the start, with "info", "42", false and GlobalFun's current
 * server as defaults. The GlobalFun fields are set before the activity is built, as the screen
 * expects.
 */
package sollanix.ownwhatsappsticker.AppStickerActivity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sollanix.ownwhatsappsticker.R;
import sollanix.ownwhatsappsticker.Utils.GlobalFun;

/**
 * The host's part, as the app starts this screen: mvn test -Dtest=StartScreen -Dmsg=... [-Did=...]
 * [-Dmypoint=true] [-Dserver=...]. It starts the screen and prints what it shows. Its name keeps a
 * plain mvn test from running it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void start() {
        GlobalFun.id = System.getProperty("id", "42");
        GlobalFun.mypoint = Boolean.parseBoolean(System.getProperty("mypoint", "false"));
        GlobalFun.server = System.getProperty("server", GlobalFun.server);
        Name_sticker screen = Robolectric.buildActivity(Name_sticker.class,
                Name_sticker.navigateBase(RuntimeEnvironment.getApplication(), System.getProperty("msg", "info"))).setup().get();
        Button button = screen.findViewById(R.id.button);
        Spinner spinner = screen.findViewById(R.id.spinner);
        StringBuilder entries = new StringBuilder();
        // The null check on the adapter lets a screen with no spinner entries print an empty list.
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            entries.append(i == 0 ? "" : " | ").append(spinner.getAdapter().getItem(i));
        }
        // Title, message, code, hint, spinner entries and the button's text and state go out on
        // one line each, so one start can be read at a glance.
        System.out.println("title:   " + ((TextView) screen.findViewById(R.id.tvTitle)).getText()
                + "\nmessage: " + ((TextView) screen.findViewById(R.id.tvMessage)).getText()
                + "\ncode:    " + ((TextView) screen.findViewById(R.id.tvCode)).getText()
                + "\nhint:    " + ((EditText) screen.findViewById(R.id.name2)).getHint()
                + "\nspinner: " + entries
                + "\nbutton:  " + button.getText() + (button.isEnabled() ? " (enabled)" : " (greyed)")
                + "\nshown:   " + (shown(screen, R.id.reward) ? "reward-link " : "") + (shown(screen, R.id.name1) ? "field " : "")
                + (shown(screen, R.id.spinner) ? "spinner " : "") + (shown(screen, R.id.tvImage) ? "image" : ""));
    }

    /**
     * findViewById gives null for an id missing from the layout, and then this throws.
     */
    private static boolean shown(Name_sticker screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
