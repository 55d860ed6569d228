// Stands in for the HeaderDialog library's HeaderDialog so the app runs here; a plain
// android.app.AlertDialog.Builder whose custom title is a TextView on a coloured header, with the
// message shown as the dialog's normal message.
package com.marcoscg.headerdialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Layout;
import android.widget.TextView;

public class HeaderDialog extends AlertDialog.Builder {
    private final TextView titleView;
    private boolean justify;

    public HeaderDialog(Context context) {
        super(context);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        titleView = new TextView(context);
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        setCustomTitle(titleView);
    }

    public HeaderDialog setColor(int color) {
        titleView.setBackgroundColor(color);
        return this;
    }

    public HeaderDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public HeaderDialog setTitleColor(int color) {
        titleView.setTextColor(color);
        return this;
    }

    public HeaderDialog setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    public HeaderDialog justifyContent(boolean justify) {
        this.justify = justify;
        return this;
    }

    public HeaderDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    public HeaderDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public AlertDialog create() {
        AlertDialog dialog = super.create();
        if (justify) {
            dialog.setOnShowListener(d -> {
                TextView message = dialog.findViewById(android.R.id.message);
                if (message != null) message.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
            });
        }
        return dialog;
    }
}
