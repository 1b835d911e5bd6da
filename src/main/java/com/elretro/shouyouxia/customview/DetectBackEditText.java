/*
 * An EditText that reports the back key to a delegate before the input method handles it, so a
 * screen can react when back is pressed while the user is typing.
 */
package com.elretro.shouyouxia.customview;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.elretro.shouyouxia.lib.Log;

public class DetectBackEditText extends AppCompatEditText {
    private DetectBackEditTextDelegate delegate;

    public void setDelegate(DetectBackEditTextDelegate delegate) {
        this.delegate = delegate;
    }

    public interface DetectBackEditTextDelegate {
        public void onBackPressed();
    }

    public DetectBackEditText(Context context) {
        super(context);
    }

    public DetectBackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetectBackEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled, so one press notifies once rather than again on key up; the
        // event still goes to super, so the usual back handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==
                KeyEvent.ACTION_DOWN) {
            Log.debug(getClass(), "edittext back pressed");
            if (delegate != null) {
                delegate.onBackPressed();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
