// Stands in for the PrettyDialog library's PrettyDialog so the app runs here; a plain Dialog built
// in code: a tinted icon, a title and a message in a vertical LinearLayout, in a window 85% of the
// screen's width, cancelled by a tap outside.
package libs.mjn.prettydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Setters return the dialog so calls can be chained; the title and message views stay hidden while
 * their text is null or empty; and both setIcon and setIconTint reapply the stored tint colour
 * resource, so the icon ends up tinted whichever of the two is called first.
 */
public class PrettyDialog extends Dialog {
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView messageView;
    private Integer tintColorRes;

    public PrettyDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * dp);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        iconView = new ImageView(context);
        iconView.setId(View.generateViewId());
        iconView.setVisibility(View.GONE);
        root.addView(iconView, new LinearLayout.LayoutParams((int) (48 * dp), (int) (48 * dp)));

        titleView = new TextView(context);
        titleView.setId(View.generateViewId());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setPadding(0, pad / 2, 0, 0);
        titleView.setVisibility(View.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setId(View.generateViewId());
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setPadding(0, pad / 2, 0, 0);
        messageView.setVisibility(View.GONE);
        root.addView(messageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        // A wrapping window would shrink to the icon's width and cut the text views.
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public PrettyDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    public PrettyDialog setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(message == null || message.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    public PrettyDialog setIcon(int drawableRes) {
        iconView.setImageResource(drawableRes);
        iconView.setVisibility(View.VISIBLE);
        applyTint();
        return this;
    }

    public PrettyDialog setIconTint(int colorRes) {
        tintColorRes = colorRes;
        applyTint();
        return this;
    }

    private void applyTint() {
        if (tintColorRes == null) {
            iconView.clearColorFilter();
        } else {
            iconView.setColorFilter(getContext().getColor(tintColorRes), PorterDuff.Mode.SRC_IN);
        }
    }
}
