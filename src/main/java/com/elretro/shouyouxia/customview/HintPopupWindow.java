/*
 * A hint dialog in a popup window, with HTML text in a scrollable view, a never-remind checkbox
 * and a footer that acts as the confirm button. When a listener is given, the footer stays
 * disabled through a ten-second countdown shown in its text. Once tapped, it reports whether the
 * hint should be shown again. Without a listener the checkbox is hidden and the footer works at
 * once. Showing through showAtLocation dims the host activity and dismiss restores it, so the
 * context must be an Activity.
 */
package com.elretro.shouyouxia.customview;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elretro.shouyouxia.R;

public class HintPopupWindow extends PopupWindow {
    public interface HintKnownListener {
        public void onHintKnown(boolean remindAgain);
    }

    private Context context;
    /**
     * Read only when the footer is tapped.
     */
    private CheckBox cbNeverHint;
    private HintKnownListener hintKnownListener;
    private TextView tvFooter;

    public HintPopupWindow(final Context context, String hintHtml,
                           HintKnownListener hintKnownListener) {
        // if hintKnownListener == null, cbNeverHint is not shown
        super(context);
        this.context = context;
        this.hintKnownListener = hintKnownListener;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(dm);

        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The width is 80% of the screen width, e.g. 1080 px gives 864 px.
        setWidth((int) (dm.widthPixels * 0.8));
        setFocusable(true);
        // Outside touches do not close the popup, which leaves the footer as the button that
        // confirms.
        setOutsideTouchable(false);
        this.setAnimationStyle(R.style.popupwindow_anim_style);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_window_white_background));

        LayoutInflater inflater = LayoutInflater.from(context);
        View popupWindowView = inflater.inflate(
                R.layout.layout_hint_popup_window, null);

        TextView tvContent = (TextView) popupWindowView
                .findViewById(R.id.tvContent);
        tvContent.setText(Html.fromHtml(hintHtml));
        cbNeverHint = (CheckBox) popupWindowView
                .findViewById(R.id.cbNeverHint);
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());

        tvFooter = (TextView) popupWindowView.findViewById(R.id.tvFooter);
        tvFooter.setEnabled(false);
        tvFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HintPopupWindow.this.hintKnownListener != null) {
                    // remindAgain is true unless the checkbox is checked, and the listener is
                    // called before dismiss.
                    HintPopupWindow.this.hintKnownListener.onHintKnown(!cbNeverHint.isChecked());
                }
                HintPopupWindow.this.dismiss();
            }
        });
        setContentView(popupWindowView);

        if (hintKnownListener != null) {
            tvFooter.setEnabled(false);
            // Counts down 10 seconds in 1-second ticks. Each tick shows the remaining whole
            // seconds (integer division) after the confirm text, and onFinish restores the plain
            // text and enables the footer.
            CountDownTimer countDownTimer = new CountDownTimer(10000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tvFooter.setText(String.format("%s-%s秒",
                            context.getString(R.string.i_see),
                            millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    tvFooter.setText(R.string.i_see);
                    tvFooter.setEnabled(true);
                }
            };
            countDownTimer.start();
        } else {
            // Without a listener there is nothing to report the choice to, so the checkbox is
            // hidden and the footer can be used immediately.
            tvFooter.setEnabled(true);
            cbNeverHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                .getAttributes();
        lp.alpha = 0.4f;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                .getAttributes();
        lp.alpha = 1f;
        ((Activity) context).getWindow().setAttributes(lp);
    }
}
