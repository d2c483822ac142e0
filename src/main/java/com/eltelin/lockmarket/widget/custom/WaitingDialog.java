/*
 * Progress dialog with its own layout, whose label shows a message kept in a field. setMessage
 * therefore works both before and after the dialog's view exists. The search key is swallowed
 * while the dialog has focus.
 */
package com.eltelin.lockmarket.widget.custom;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.eltelin.unlock.babaqunaer.independent.R;

public final class WaitingDialog extends ProgressDialog {
    private String message = null;

    public WaitingDialog(Context context) {
        super(context);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // Returning true consumes the search key so it skips the default handling.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setMessage(CharSequence message) {
        this.message = message == null ? null : message.toString();
        // Before onCreate there is no decor view yet, so only the field is stored and onCreate
        // applies it.
        if (getWindow() != null && getWindow().peekDecorView() != null) {
            TextView label = (TextView) findViewById(R.id.waiting_notify);
            if (label != null) {
                label.setText(this.message);
            }
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_item);
        if (message != null) {
        	((TextView)findViewById(R.id.waiting_notify)).setText(message);
        }
    }
}
