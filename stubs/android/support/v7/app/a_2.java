// Stand-in for the support library's action bar (obfuscated name a_2), over the framework
// ActionBar. Under a theme without an action bar there is none, and every call does nothing.
package android.support.v7.app;

import android.app.ActionBar;

public class a_2 {
    private final ActionBar bar;

    a_2(ActionBar bar) {
        this.bar = bar;
    }

    public void a(CharSequence title) {
        if (bar != null) bar.setTitle(title);
    }

    public void b(int resId) {
        if (bar != null) bar.setHomeAsUpIndicator(resId);
    }

    public void d(boolean enabled) {
        if (bar != null) bar.setDisplayHomeAsUpEnabled(enabled);
    }

    public void e(boolean enabled) {
        if (bar != null) bar.setHomeButtonEnabled(enabled);
    }

    public void f(boolean enabled) {
        if (bar != null) bar.setDisplayShowHomeEnabled(enabled);
    }

    // hide
    public void i() {
        if (bar != null) bar.hide();
    }

    // show
    public void m() {
        if (bar != null) bar.show();
    }
}
