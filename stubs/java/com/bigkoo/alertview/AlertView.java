// Stand-in for AlertView (com.bigkoo.alertview.AlertView): an action sheet dialog of buttons.
package com.bigkoo.alertview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlertView {

    /**
     * Only the action sheet style is declared here, while the library's AlertView.Style also has
     * Alert, a centred dialog.
     */
    public enum Style {
        ActionSheet
    }

    private final Dialog mDialog;
    private final OnItemClickListener mOnItemClickListener;

    /**
     * The title and message on top, then one button per destructive and other entry, numbered from 0 in that order,
     * then the cancel button, which reports -1.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others, Context context, Style style,
                     OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        for (String text : new String[]{title, msg}) {
            if (text != null) {
                TextView textView = new TextView(context);
                textView.setText(text);
                textView.setGravity(Gravity.CENTER);
                sheet.addView(textView);
            }
        }
        List<String> items = new ArrayList<>();
        if (destructive != null) {
            items.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            items.addAll(Arrays.asList(others));
        }
        for (int i = 0; i < items.size(); i++) {
            addButton(sheet, items.get(i), i);
        }
        if (cancel != null) {
            addButton(sheet, cancel, -1);
        }
        mDialog.setContentView(sheet);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show() {
        mDialog.show();
    }

    private void addButton(LinearLayout sheet, String text, final int position) {
        Button button = new Button(sheet.getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(AlertView.this, position);
                }
            }
        });
        sheet.addView(button);
    }
}
