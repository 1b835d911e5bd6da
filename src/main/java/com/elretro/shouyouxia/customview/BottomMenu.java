/*
 * A bottom tab bar with four tabs (home, focus, message, my) that marks the current tab by
 * shrinking its icon and can show or hide an unread-message dot. A tap on a tab container goes to
 * the matching public click method. That method changes the selection and then calls the one
 * registered listener; code can also call it to switch tabs. The selected field is the shared
 * state. select reads it to restore the previous icon's size before shrinking the new one, and the
 * click methods read it to ignore taps on the current tab.
 */
package com.elretro.shouyouxia.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elretro.shouyouxia.R;

public class BottomMenu extends LinearLayout {
    /**
     * Dot beside the message tab; the constructor hides it and afterwards only messageState
     * changes it.
     */
    private View unread;
    private ImageView ivHome;
    private ImageView ivFocus;
    private ImageView ivMessage;
    private ImageView ivMy;
    private BottomMenuClickListener bottomMenuClickListener;
    /**
     * Currently selected tab; it is null until the constructor's first select call, so select
     * skips its restore step that one time.
     */
    private Selected selected;

    /**
     * A selected icon is drawn at 90% of its layout size, e.g. a 40 px icon becomes (int)(40 *
     * 0.9f) = 36 px and is restored by dividing, 36 / 0.9f giving 40. The scaling relies on the
     * icons' layout params holding fixed pixel sizes.
     */
    private static final float selectReduceScale = 0.9f;

    enum Selected {
        home, message, focus, my,
    }

    public interface BottomMenuClickListener {
        public void onHomeClicked();

        public void onFocusClicked();

        public void onMessageClicked();

        public void onMyClicked();
    }

    public BottomMenu(Context context) {
        this(context, null);
    }

    public BottomMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.bottom_menu, this);

        // The four tab containers receive the taps, while the separate ImageViews below are the
        // views resized to mark the selection.
        View home = view.findViewById(R.id.home);
        View message = view.findViewById(R.id.message);
        View focus = view.findViewById(R.id.focus);
        View my = view.findViewById(R.id.my);
        unread = view.findViewById(R.id.unread);

        ivHome = (ImageView) view.findViewById(R.id.ivHome);
        ivFocus = (ImageView) view.findViewById(R.id.ivFocus);
        ivMessage = (ImageView) view.findViewById(R.id.ivMessage);
        ivMy = (ImageView) view.findViewById(R.id.ivMy);


        unread.setVisibility(GONE);

        // Home starts selected without notifying anyone, since no listener can be set yet during
        // construction.
        select(Selected.home);

        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickHome();
            }
        });
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMessage();
            }
        });
        focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFocus();
            }
        });
        my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMy();
            }
        });
    }

    /**
     * Shows the unread dot when true and hides it with GONE, so it takes no space, when false.
     */
    public void messageState(boolean unreadMessage) {
        unread.setVisibility(unreadMessage ? VISIBLE : GONE);
    }

    /**
     * Does nothing when no listener is set or home is already selected, so taps leave the
     * highlight unchanged until setBottomMenuClickListener is called; otherwise the icon is
     * switched before the listener runs.
     */
    public void clickHome() {
        if (bottomMenuClickListener != null && selected != Selected.home) {
            select(Selected.home);
            bottomMenuClickListener.onHomeClicked();
        }
    }

    public void clickMessage() {
        if (bottomMenuClickListener != null && selected != Selected.message) {
            select(Selected.message);
            bottomMenuClickListener.onMessageClicked();
        }
    }

    public void clickFocus() {
        if (bottomMenuClickListener != null && selected != Selected.focus) {
            select(Selected.focus);
            bottomMenuClickListener.onFocusClicked();
        }
    }

    public void clickMy() {
        if (bottomMenuClickListener != null && selected != Selected.my) {
            select(Selected.my);
            bottomMenuClickListener.onMyClicked();
        }
    }

    public void setBottomMenuClickListener(BottomMenuClickListener bottomMenuClickListener) {
        this.bottomMenuClickListener = bottomMenuClickListener;
    }

    /**
     * Restores the previously selected icon to full size, shrinks the newly chosen one, then
     * records the new choice; both steps need the old value of selected, which is why the field is
     * written last.
     */
    private void select(Selected selectedNow) {
        //cancel origin select icon
        if (selected == Selected.home) {
            ViewGroup.LayoutParams layoutParams = ivHome.getLayoutParams();
            // Dividing by the scale undoes the shrink applied when this tab was selected.
            layoutParams.width = (int) (layoutParams.width / selectReduceScale);
            layoutParams.height = (int) (layoutParams.height / selectReduceScale);
            ivHome.setLayoutParams(layoutParams);
        } else if (selected == Selected.focus) {
            ViewGroup.LayoutParams layoutParams = ivFocus.getLayoutParams();
            layoutParams.width = (int) (layoutParams.width / selectReduceScale);
            layoutParams.height = (int) (layoutParams.height / selectReduceScale);
            ivFocus.setLayoutParams(layoutParams);
        } else if (selected == Selected.message) {
            ViewGroup.LayoutParams layoutParams = ivMessage.getLayoutParams();
            layoutParams.width = (int) (layoutParams.width / selectReduceScale);
            layoutParams.height = (int) (layoutParams.height / selectReduceScale);
            ivMessage.setLayoutParams(layoutParams);
        } else if (selected == Selected.my) {
            ViewGroup.LayoutParams layoutParams = ivMy.getLayoutParams();
            layoutParams.width = (int) (layoutParams.width / selectReduceScale);
            layoutParams.height = (int) (layoutParams.height / selectReduceScale);
            ivMy.setLayoutParams(layoutParams);
        }

        // select the icon you want
        if (selectedNow == Selected.home) {
            ViewGroup.LayoutParams layoutParams = ivHome.getLayoutParams();
            layoutParams.width = (int) (layoutParams.width * selectReduceScale);
            layoutParams.height = (int) (layoutParams.height * selectReduceScale);
            ivHome.setLayoutParams(layoutParams);
        } else if (selectedNow == Selected.focus) {
            ViewGroup.LayoutParams layoutParams = ivFocus.getLayoutParams();
            layoutParams.width = (int) (layoutParams.width * selectReduceScale);
            layoutParams.height = (int) (layoutParams.height * selectReduceScale);
            ivFocus.setLayoutParams(layoutParams);
        } else if (selectedNow == Selected.message) {
            ViewGroup.LayoutParams layoutParams = ivMessage.getLayoutParams();
            layoutParams.width = (int) (layoutParams.width * selectReduceScale);
            layoutParams.height = (int) (layoutParams.height * selectReduceScale);
            ivMessage.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = ivMy.getLayoutParams();
            layoutParams.width = (int) (layoutParams.width * selectReduceScale);
            layoutParams.height = (int) (layoutParams.height * selectReduceScale);
            ivMy.setLayoutParams(layoutParams);
        }

        selected = selectedNow;
    }
}
