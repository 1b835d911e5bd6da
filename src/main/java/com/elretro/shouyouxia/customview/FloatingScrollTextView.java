/*
 * A popup window that shows a scrollable text resource with an optional title and footer, built
 * from a layout inflated in the constructor. The constructors chain to the five-argument one,
 * which sizes the popup and fills in the texts. Showing it with showAtLocation dims the host
 * activity to 40% opacity and dismiss restores full opacity. Both calls go through the stored
 * context, so the context passed in must be an Activity.
 */
package com.elretro.shouyouxia.customview;

import android.app.Activity;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elretro.shouyouxia.R;

public class FloatingScrollTextView extends PopupWindow {
    /**
     * Kept to reach the host activity's window for dimming; it is cast to Activity on each use.
     */
    private Context context;

    // resIdTitle, resIdContent
    // resIdTitle == -1: title not shown.
    public FloatingScrollTextView(Context context, int resIdTitle, int resIdContent) {
        this(context, resIdTitle, resIdContent, -1, false);
    }

    // resIdTitle, resIdContent, resIdFooter
    // resIdFooter == -1: footer gone, resIdTitle == -1: title not shown.
    public FloatingScrollTextView(Context context, int resIdTitle, int resIdContent, int resIdFooter) {
        this(context, resIdTitle, resIdContent, resIdFooter, false);
    }

    // resIdTitle, resIdContent, isLarge
    // resIdTitle == -1: title not shown.
    // isLarge: PopupWindow's height is 80% of full screen.
    public FloatingScrollTextView(Context context, int resIdTitle, int resIdContent, boolean isLarge) {
        this(context, resIdTitle, resIdContent, -1, isLarge);
    }

    // resIdTitle, resIdContent, resIdFooter, isLarge
    // resIdFooter == -1: footer gone, resIdTitle == -1: title not shown.
    // isLarge: PopupWindow's height is 80% of full screen.
    public FloatingScrollTextView(Context context, int resIdTitle, int resIdContent, int resIdFooter, boolean isLarge) {
        super(context);
        this.context = context;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        if (isLarge) {
            // A large popup takes 80% of the screen height, e.g. 1920 px gives 1536 px; otherwise
            // the height follows the content.
            setHeight((int) (dm.heightPixels * 0.8));
        }
        else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and outside-touchable, with a background drawable set, lets a touch
        // outside the popup dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        this.setAnimationStyle(R.style.popupwindow_anim_style);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_window_white_background));

        LayoutInflater inflater = LayoutInflater.from(context);
        View popupWindowView = inflater.inflate(R.layout.floating_scroll_textview, null);

        TextView tvTitle = (TextView) popupWindowView.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) popupWindowView.findViewById(R.id.tvContent);

        if (resIdTitle != -1) {
            tvTitle.setText(context.getString(resIdTitle));
        }
        else {
            tvTitle.setVisibility(View.GONE);
        }
        tvContent.setText(context.getString(resIdContent));
        // Lets long content scroll inside the TextView itself.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        TextView tvFooter = (TextView) popupWindowView.findViewById(R.id.tvFooter);
        if (resIdFooter == -1) {
            tvFooter.setVisibility(View.GONE);
        }
        else {
            tvFooter.setText(context.getString(resIdFooter));
        }
        setContentView(popupWindowView);
    }

    /**
     * Only this overload dims; showing the popup through another PopupWindow show method leaves
     * the window opacity as it is, while dismiss still sets it back to 1.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = 0.4f;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = 1f;
        ((Activity) context).getWindow().setAttributes(lp);
    }
}
