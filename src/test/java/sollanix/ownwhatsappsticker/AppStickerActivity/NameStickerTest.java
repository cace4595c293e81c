package sollanix.ownwhatsappsticker.AppStickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sollanix.ownwhatsappsticker.R;
import sollanix.ownwhatsappsticker.Utils.GlobalFun;

@RunWith(RobolectricTestRunner.class)
public class NameStickerTest {

    static Name_sticker start(String msg) {
        return Robolectric.buildActivity(Name_sticker.class,
                Name_sticker.navigateBase(RuntimeEnvironment.getApplication(), msg)).setup().get();
    }

    static String text(Name_sticker screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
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
}
