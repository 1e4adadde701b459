// Stand-in for the support library's dialog under its obfuscated name c_2: the same dialog as
// AlertDialog, with its builder as c_2.a_2.
package android.support.v7.app;

import android.content.Context;

public class c_2 extends AlertDialog {
    protected c_2(Context context) {
        super(context);
    }

    public static class a_2 extends AlertDialog.Builder {
        public a_2(Context context) {
            super(context);
        }
    }
}
