// Stand-in for the support library's activity base class (obfuscated name d), over
// android.app.Activity: i() gives the action bar wrapped as a_2.
package android.support.v7.app;

import android.app.Activity;

public class d extends Activity {
    public a_2 i() {
        return new a_2(getActionBar());
    }
}
