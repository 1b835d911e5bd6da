/*
 * Collects a six-character password through an EditText placed at zero width, which takes focus
 * and keystrokes while six equal-width TextView cells beside it do the showing. Each text change
 * redraws every cell from the EditText's content, masking filled cells unless visibility is on.
 * When the text reaches six characters, the whole text goes to onMaxLength. setPassword and
 * clearPassword write to the EditText and getPassWord reads from it, so the first two follow the
 * same redraw and listener path as typing.
 */
package com.elretro.shouyouxia.customview.GridPasswordView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Six-cell password entry. The typed text goes to a hidden EditText; each cell shows one
 * character, masked unless the password is visible. The sixth character fires onMaxLength.
 */
public class GridPasswordView extends LinearLayout implements PasswordView {

    private static final int PASSWORD_LENGTH = 6;

    /**
     * Holds the real text; its length filter keeps at most six characters, whether typed, pasted
     * or passed to setPassword.
     */
    private EditText etInput;
    private TextView[] cells;
    /**
     * Starts false, so filled cells show dots until setPasswordVisibility(true).
     */
    private boolean passwordVisible;
    private OnPasswordChangedListener onPasswordChangedListener;

    public GridPasswordView(Context context) {
        super(context);
        init(context);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        etInput = new EditText(context);
        etInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        etInput.setCursorVisible(false);
        etInput.setBackgroundDrawable(null);
        // Zero width with no weight keeps the input out of sight while the weighted cells share
        // all the width; a 300 px wide view, for example, gives each cell 50 px.
        addView(etInput, new LayoutParams(0, LayoutParams.MATCH_PARENT));
        cells = new TextView[PASSWORD_LENGTH];
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            cells[i] = new TextView(context);
            cells[i].setGravity(Gravity.CENTER);
            cells[i].setTextColor(0xFF333333);
            cells[i].setTextSize(20);
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setStroke(1, Color.LTGRAY);
            cells[i].setBackgroundDrawable(border);
            addView(cells[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Numeric password input by default, until setPasswordType changes it.
        setPasswordType(PasswordType.NUMBER);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cells are redrawn before the listener runs, so they already show all six
                // characters when onMaxLength is called.
                showPassword();
                // Last, because the listener may clear the password.
                if (s.length() == PASSWORD_LENGTH && onPasswordChangedListener != null) {
                    onPasswordChangedListener.onMaxLength(s.toString());
                }
            }
        });
        // A tap anywhere on the cells opens the keyboard for the hidden input.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus comes first, because the input method shows only for a view that has
                // focus.
                etInput.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(etInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    private void showPassword() {
        String password = getPassWord();
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            // Cells past the text's end get an empty string; with "123" and visibility off, for
            // example, the cells show three dots and then three blanks.
            String character = i < password.length() ? password.substring(i, i + 1) : "";
            cells[i].setText(passwordVisible || character.isEmpty() ? character : "●");
        }
    }

    @Override
    public void setPasswordType(PasswordType passwordType) {
        // TEXT, TEXTVISIBLE and TEXTWEB choose text input; any other value, NUMBER included, gives
        // numeric password input.
        switch (passwordType) {
            case TEXT:
                etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case TEXTVISIBLE:
                etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case TEXTWEB:
                etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
                break;
            default:
                etInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                break;
        }
    }

    @Override
    public void clearPassword() {
        // The text watcher still runs, so the cells empty; onMaxLength does not fire because the
        // length is 0.
        etInput.setText("");
    }

    @Override
    public String getPassWord() {
        return etInput.getText().toString();
    }

    @Override
    public void setPassword(String password) {
        etInput.setText(password);
    }

    @Override
    public void setPasswordVisibility(boolean visible) {
        passwordVisible = visible;
        // Only the cells are redrawn; the EditText's input type stays unchanged.
        showPassword();
    }

    @Override
    public void togglePasswordVisibility() {
        setPasswordVisibility(!passwordVisible);
    }

    @Override
    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        onPasswordChangedListener = listener;
    }

    public interface OnPasswordChangedListener {
        /** Called with the whole password when its sixth character is entered. */
        void onMaxLength(String psw);
    }
}
