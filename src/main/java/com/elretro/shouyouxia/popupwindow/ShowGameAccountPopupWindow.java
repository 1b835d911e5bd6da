/*
 * Shows a game account's credentials and server details in a popup three quarters of the display
 * wide. It has buttons that copy the account or the password to the clipboard, and a confirm
 * button that closes it. Views are looked up once in the constructor and kept in fields. The data
 * is filled in only by the six-argument showAtLocation, which also dims the host Activity. That
 * method reads pageFrom, so setPageFrom should be called before showing. Rows that get hidden are
 * never made visible again, so a reused instance keeps any row hidden by an earlier show.
 */
package com.elretro.shouyouxia.popupwindow;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.model.GameAccount;

public class ShowGameAccountPopupWindow extends PopupWindow {

    /**
     * These views are filled on each six-argument showAtLocation call from the GameAccount passed
     * in.
     */
    private TextView tvGameAccount;
    private TextView tvGameAccountPassword;
    private TextView tvGameAccountServer;
    private TextView tvGameAccountServerName;
    private TextView tvGameAccountExtContact;
    private TextView tvGameAccountRoleName;
    private TextView tvGameAccountTransactionCode;
    /**
     * Row containers, so hiding one removes its label and value together.
     */
    private View llGameRoleName;
    private View llExtContact;
    private View llTransactionCode;
    /**
     * Compared with "kaiju" at show time. Any other value, including null, keeps the role name and
     * contact rows visible.
     */
    private String pageFrom;

    public void setPageFrom(String pageFrom){
        this.pageFrom = pageFrom;
    }

    /**
     * Cast to Activity for dimming and used for the clipboard service and toasts.
     */
    private Context context;


    public ShowGameAccountPopupWindow(final Context context) {
        super(context);
        this.context = context;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Integer math: 1080 pixels gives 1080 * 3 / 4 = 810.
        setWidth(windowManager.getDefaultDisplay().getWidth() * 3 / 4);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.popupwindow_anim_style);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_window_white_background));

        View popupWindowView = LayoutInflater.from(context).inflate(R.layout.layout_show_game_account_popup_window, null);
        tvGameAccount = (TextView) popupWindowView.findViewById(R.id.tvGameAccount);
        tvGameAccountPassword = (TextView) popupWindowView.findViewById(R.id.tvGameAccountPassword);
        tvGameAccountServer = (TextView) popupWindowView.findViewById(R.id.tvGameAccountServer);
        tvGameAccountServerName = (TextView) popupWindowView.findViewById(R.id.tvGameAccountServerName);
        tvGameAccountExtContact = (TextView) popupWindowView.findViewById(R.id.tvGameAccountExtContact);
        tvGameAccountRoleName = (TextView) popupWindowView.findViewById(R.id.tvGameAccountRoleName);
        TextView tvAccountCopy = (TextView) popupWindowView.findViewById(R.id.tvAccountCopy);
        TextView tvPasswordCopy = (TextView) popupWindowView.findViewById(R.id.tvPasswordCopy);
        tvGameAccountTransactionCode = (TextView) popupWindowView.findViewById(R.id.tvGameAccountTransactionCode);
        llGameRoleName = popupWindowView.findViewById(R.id.llGameRoleName);
        llExtContact = popupWindowView.findViewById(R.id.llExtContact);
        llTransactionCode = popupWindowView.findViewById(R.id.llTransactionCode);


        tvAccountCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the account view currently shows, which is the value from the
                // last showAtLocation call.
                ClipData mClip = ClipData.newPlainText("text", tvGameAccount.getText());
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(mClip);
                Toast.show(context, "复制到剪贴板");
            }
        });

        tvPasswordCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the password exactly as displayed, using the same clipboard path as the
                // account copy.
                ClipData mClip = ClipData.newPlainText("text", tvGameAccountPassword.getText());
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(mClip);
                Toast.show(context, "复制到剪贴板");
            }
        });

        View tvConfirm = popupWindowView.findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden dismiss so the window alpha is restored.
                dismiss();
            }
        });


        setContentView(popupWindowView);
    }

    /**
     * Not an override: calling the inherited four-argument showAtLocation would show the popup
     * without dimming or filling any field. gameAccount must be non-null, since every getter is
     * called on it.
     */
    public void showAtLocation(View parent, int gravity, int x, int y, GameAccount gameAccount, String tranCode) {
        super.showAtLocation(parent, gravity, x, y);
        WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes();
        layoutParams.alpha = 0.4f;
        ((Activity) context).getWindow().setAttributes(layoutParams);

        tvGameAccount.setText(gameAccount.getGameAccount());
        tvGameAccountPassword.setText(gameAccount.getGamePassword());
        tvGameAccountServer.setText(gameAccount.getGameServer());
        tvGameAccountServerName.setText(gameAccount.getServerName());
        tvGameAccountExtContact.setText(gameAccount.getExtPhoneNum());
        tvGameAccountRoleName.setText(gameAccount.getGameRoleName());
        // The code is set even when it is null, and then a null code hides its whole row. An empty
        // string keeps the row visible.
        tvGameAccountTransactionCode.setText(tranCode);
        if(tranCode == null) {
            llTransactionCode.setVisibility(View.GONE);
        }
        // "kaiju" hides the extra contact and role name rows; the account, password and server
        // rows always stay.
        if ("kaiju".equals(pageFrom)){
            llExtContact.setVisibility(View.GONE);
            llGameRoleName.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        // Restores full opacity of the Activity window after closing.
        super.dismiss();
        WindowManager.LayoutParams layoutParams = ((Activity) context).getWindow().getAttributes();
        layoutParams.alpha = 1.0f;
        ((Activity) context).getWindow().setAttributes(layoutParams);
    }


}
