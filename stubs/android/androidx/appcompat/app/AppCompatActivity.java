// Stand-in for AndroidX AppCompat's AppCompatActivity (Google's Maven repository can't be
// reached here): a plain android.app.Activity.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
