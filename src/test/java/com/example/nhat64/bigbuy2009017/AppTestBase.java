package com.example.nhat64.bigbuy2009017;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.nhat64.bigbuy2009017.frag.frag_login_code;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

/** Starts MainActivity under Robolectric and drives it the way a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startApp() {
        // statics outlive an activity in the test JVM: each test starts as a fresh process would
        LicenseUtil.hasLicense = false;
        MainActivity.loggedIn = false;
        MainActivity.authenticated = true;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds or the time is up. */
    protected void pollFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until done holds, for up to 10 s, and checks that it does. */
    protected void await(BooleanSupplier done) throws InterruptedException {
        pollFor(done, 10000);
        assertTrue(done.getAsBoolean());
    }

    protected SQLiteDatabase db() {
        return frag_login_code.database;
    }

    /** Types the user and password into the login screen and presses the login button. */
    protected void login(String user, String pass) {
        View login = MainActivity.loginLayout;
        ((EditText) login.findViewById(R.id.editText_tenDN)).setText(user);
        ((EditText) login.findViewById(R.id.editText_matkhau)).setText(pass);
        click(login, R.id.btn_login);
    }

    /** Logs in as admin and, as test code alone may, stands behind the licence check. */
    protected void loginLicensed() {
        login("admin", "admin");
        LicenseUtil.hasLicense = true;
    }

    protected void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String queryString(String sql, String... args) {
        try (Cursor c = db().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    protected boolean visible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }
}
