// Stand-in for the support library's AlertDialog, over android.app.AlertDialog. Its Builder keeps
// the obfuscated member names its callers use and applies the settings when a() creates the dialog.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private View view;
        private boolean cancelable = true;
        private CharSequence message, title, positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        // setView
        public void b(View view) {
            this.view = view;
        }

        // setCancelable
        public void a(boolean cancelable) {
            this.cancelable = cancelable;
        }

        // setMessage
        public void a(CharSequence message) {
            this.message = message;
        }

        // setTitle
        public void b(CharSequence title) {
            this.title = title;
        }

        // positive button
        public void b(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
        }

        // negative button
        public void a(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
        }

        // create
        public AlertDialog a() {
            AlertDialog dialog = new AlertDialog(context);
            dialog.setView(view);
            dialog.setCancelable(cancelable);
            dialog.setMessage(message);
            dialog.setTitle(title);
            dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            return dialog;
        }
    }
}
