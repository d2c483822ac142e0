/*
 * Builds a confirmation dialog. A Builder collects a title, a message or custom view and up to two
 * buttons, then create() inflates one layout, fills or hides each part and sets the window width
 * to 80% of the screen. The Builder constructor creates the dialog at once and parks it in a
 * static field; create() later fills that dialog and returns it. create() must therefore run
 * before another Builder is constructed. Button labels come from fixed string resources. The
 * listeners receive the built dialog and a button constant, and closing the dialog is left to
 * them.
 */
package com.eltelin.lockmarket.widget.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.unlock.babaqunaer.independent.R;

public final class CustomDialog extends Dialog {
    /**
     * Set by each Builder constructor and cleared by dismiss or cancel. Button handlers receive
     * the dialog that create() built, captured when create() runs.
     */
    private static CustomDialog currentDialog = null;

    public CustomDialog(Context context) {
        // Every instance uses the MyDialog theme resource.
        super(context, R.style.MyDialog);
    }

    public static final class Builder {
        private Context context;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener positiveListener;
        private String negativeText;
        private String positiveText;
        private String message;
        private String title;
        private View customView;

        public Builder(Context context) {
            this.context = context;
            // Constructing a Builder replaces the static dialog at once, so a second Builder made
            // before the first one's create() takes over the dialog the first would return.
            currentDialog = new CustomDialog(context);
        }

        public final Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public final Builder setTitle(int title) {
            // getText returns a CharSequence, so the String cast requires the resource to be plain
            // text without styling spans; a styled resource makes the cast throw
            // ClassCastException.
            this.title = (String) context.getText(title);
            return this;
        }

        public final Builder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }

        public final Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            // The caller picks only the listener; the label is always the later_to_update string.
            // A null listener still shows the button but attaches no click handler.
            this.negativeText = (String) context.getText(R.string.later_to_update);
            this.negativeListener = listener;
            return this;
        }

        public final Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            // The label is fixed to update_now; as with the negative button, a null listener
            // leaves a visible button that does nothing.
            this.positiveText = (String) context.getText(R.string.update_now);
            this.positiveListener = listener;
            return this;
        }

        public final CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.my_custom_dialog, null);
            // Held in a final local so the click handlers below keep this dialog even after the
            // static field changes.
            final CustomDialog dialog = currentDialog;
            // The same layout is set again as content further down, so the dialog ends with this
            // single layout as its content.
            currentDialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // An empty or null title hides the title view rather than leaving a blank row.
            if (!TextUtils.isEmpty(title)) {
                ((TextView)layout.findViewById(R.id.custom_dialog_title)).setText(title);
            } else {
                ((TextView)layout.findViewById(R.id.custom_dialog_title)).setVisibility(View.GONE);
            }

            // A message wins over a custom view: with both set, the custom view is ignored; with
            // neither set, the layout's default content stays.
            if (message != null) {
                ((TextView)layout.findViewById(R.id.custom_dialog_message)).setText(message);
            } else if (customView != null) {
                ((LinearLayout)layout.findViewById(R.id.custom_dialog_content)).removeAllViews();
                ((LinearLayout)layout.findViewById(R.id.custom_dialog_content)).addView(customView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // A button appears only if its setter was called; otherwise it is GONE, so a Builder
            // with neither setter gives a dialog without buttons.
            if (negativeText != null) {
                Button button = ((Button)layout.findViewById(R.id.custom_dialog_cancel));
                button.setText(negativeText);
                if (this.negativeListener != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // The dialog stays open after the click unless the listener dismisses
                            // it.
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.custom_dialog_cancel).setVisibility(View.GONE);
            }

            if (positiveText != null) {
                Button button = ((Button)layout.findViewById(R.id.custom_dialog_ok));
                button.setText(positiveText);
                if (this.positiveListener != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.custom_dialog_ok).setVisibility(View.GONE);
            }

            currentDialog.setContentView(layout);
            Window window = currentDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // For example, a 1080-pixel-wide screen gives 1080 × 0.8 = 864 pixels, with any
            // fraction dropped by the int cast.
            lp.width = (int) (ThemeHelper.getPixelWidth() * 0.8);
            window.setAttributes(lp);
            return currentDialog;
        }
    }

    @Override
    public final void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public final void setCancelable(boolean cancel) {
        super.setCancelable(cancel);
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // The static field is cleared whichever CustomDialog is dismissed, not only the one it
        // holds.
        if(currentDialog!=null){
            currentDialog = null;
        }
    }

    @Override
    public final void cancel() {
        super.cancel();
        if(currentDialog!=null){
            currentDialog = null;
        }
    }
}
