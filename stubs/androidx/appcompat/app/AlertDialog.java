/*
 * Stand-in for AndroidX appcompat's AlertDialog: its Builder hands on to the platform
 * android.app.AlertDialog.Builder, with the members the community screen calls.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setMessage(CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            builder.setOnDismissListener(listener);
            return this;
        }

        /**
         * Returns the platform android.app.AlertDialog, unlike AndroidX, whose show() returns its
         * own appcompat AlertDialog.
         */
        public android.app.AlertDialog show() {
            return builder.show();
        }
    }
}
