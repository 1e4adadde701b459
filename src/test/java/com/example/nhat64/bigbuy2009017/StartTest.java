/*
 * Checks that the app opens on the login screen: each public static MainActivity field typed as a
 * LinearLayout or from a .frag. package must be set, each such layout except loginLayout hidden,
 * and loginLayout with its login button visible.
 */
package com.example.nhat64.bigbuy2009017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void startsOnTheLoginScreenWithEveryScreenFound() throws Exception {
        // f.get(null) reads static fields only; an instance field that matched would throw a
        // NullPointerException.
        for (java.lang.reflect.Field f : MainActivity.class.getFields()) {
            String type = f.getType().getName();
            if (type.endsWith("LinearLayout") || type.contains(".frag.")) {
                assertNotNull(f.getName(), f.get(null));
            }
            // Identity comparison skips loginLayout itself, which is checked for visibility below.
            if (type.endsWith("LinearLayout") && f.get(null) != MainActivity.loginLayout) {
                assertFalse(f.getName(), visible((View) f.get(null)));
            }
        }
        assertTrue(visible(MainActivity.loginLayout));
        assertEquals(View.VISIBLE, MainActivity.loginLayout.findViewById(
                phi.bigbuy.bigbuycafe.bigbuy2009017.R.id.btn_login).getVisibility());
    }
}
