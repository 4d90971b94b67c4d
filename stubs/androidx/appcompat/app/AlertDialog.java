// Stand-in for AndroidX AppCompat's AlertDialog, which no registry here serves: its Builder hands
// on to the framework's.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog {
    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) {
            builder = new android.app.AlertDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            builder.setItems(items, listener);
            return this;
        }

        /**
         * Returns the framework dialog, not an AppCompat one.
         */
        public android.app.AlertDialog show() {
            return builder.show();
        }
    }
}
