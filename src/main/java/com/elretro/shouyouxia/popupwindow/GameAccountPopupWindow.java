/*
 * A popup for entering or reviewing a game account: account, password, server number, server name
 * and role name. The constructor prefills the fields from the given GameAccount. OK builds a new
 * GameAccount from the fields and reports it only when its role name differs from the original one
 * and role name and server are either both filled or both empty; the popup then closes either way.
 * updateForShowKaiju turns it into a read-only details view whose OK just closes. The host
 * Activity window is dimmed while it shows.
 */
package com.elretro.shouyouxia.popupwindow;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.lib.Toast;
import com.elretro.shouyouxia.model.GameAccount;

/**
 * 用于输入游戏账号
 */
public class GameAccountPopupWindow extends PopupWindow {
	
	private EditText etChongzhiGameAccount, etChongzhiGameAccountPassword, etChongzhiGameAccountServer, etChongzhiGameAccountServerName, etChongzhiGameAccountRoleName;
	private Context context;
	private View tvServerPopupWindowOk;
	/**
	 * The account the popup opened with; it prefills the fields and is the reference for the
	 * role-name comparison.
	 */
	private GameAccount gameAccount;
	private OnGameAccountInputFinishListener onGameAccountInputFinishListener;
	private TextView tvPopupTitle;
	private LinearLayout llRoleName;
	
	public GameAccountPopupWindow(Context context, GameAccount gameAccount, float width) {
		super(context);
		this.context = context;
		this.gameAccount = gameAccount;
		
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		setHeight(LayoutParams.WRAP_CONTENT);
		// width is a fraction of the screen width; e.g. 0.8 on a 1080-pixel screen gives 864.
		setWidth((int) (manager.getDefaultDisplay().getWidth()*width));
		setFocusable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.popupwindow_anim_style);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_window_white_background));
		View popupWindowView = LayoutInflater.from(context).inflate(R.layout.game_account_popup_window, null);
		etChongzhiGameAccount = (EditText) popupWindowView.findViewById(R.id.etChongzhiGameAccount);
		etChongzhiGameAccountPassword = (EditText) popupWindowView.findViewById(R.id.etChongzhiGameAccountPassword);
		etChongzhiGameAccountServer = (EditText) popupWindowView.findViewById(R.id.etChongzhiGameAccountServer);
		etChongzhiGameAccountServerName = (EditText) popupWindowView.findViewById(R.id.etChongzhiGameAccountServerName);
		etChongzhiGameAccountRoleName = (EditText) popupWindowView.findViewById(R.id.etChongzhiGameAccountRoleName);
		tvPopupTitle = (TextView) popupWindowView.findViewById(R.id.tvPopupTitle);
		llRoleName = (LinearLayout) popupWindowView.findViewById(R.id.llRoleName);
		tvServerPopupWindowOk = popupWindowView.findViewById(R.id.tvServerPopupWindowOk);
		tvServerPopupWindowOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Any exception from building the account is printed and swallowed, and the
					// popup still closes below.
					GameAccount gameAccount = new GameAccount(etChongzhiGameAccount.getText().toString(), etChongzhiGameAccountPassword.getText().toString(), etChongzhiGameAccountServer.getText().toString(),
							etChongzhiGameAccountRoleName.getText().toString());
					gameAccount.setServerName(etChongzhiGameAccountServerName.getText().toString());
					// Short-circuit: when the role name is unchanged, isAllInformationCorrect is
					// not called, so no toast appears.
					if(!isGameAccountSame(gameAccount)&&isAllInformationCorrect()){
						if(onGameAccountInputFinishListener!=null)
							onGameAccountInputFinishListener.onFinished(gameAccount);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The popup closes on every OK tap, including after a failed check.
				dismiss();
			}
		});
		
		initialGameAccount();
		
		setContentView(popupWindowView);
	}
	
	public boolean isAllInformationCorrect(){
		// Fails when exactly one of role name and server is filled; e.g. role "" with server "12"
		// fails, while both empty passes. Only the role name is trimmed, so a server of spaces
		// counts as filled.
		if ((TextUtils.isEmpty(etChongzhiGameAccountRoleName.getText().toString().trim())&&!TextUtils.isEmpty(etChongzhiGameAccountServer.getText()))||
				(!TextUtils.isEmpty(etChongzhiGameAccountRoleName.getText().toString().trim())&&TextUtils.isEmpty(etChongzhiGameAccountServer.getText()))) {
			Toast.show(context, "请输入完成的账号信息");
			return false;
		}
		return true;
	}
	
	public void initialGameAccount(){
		etChongzhiGameAccount.setText(gameAccount.getGameAccount());
		etChongzhiGameAccountPassword.setText(gameAccount.getGamePassword());
		// An empty role name leaves the field empty and enabled; otherwise it is prefilled and its
		// enabled state stays as the layout sets it.
		if(TextUtils.isEmpty(gameAccount.getGameRoleName())){
			etChongzhiGameAccountRoleName.setEnabled(true);
		}else{
			etChongzhiGameAccountRoleName.setText(gameAccount.getGameRoleName());
		}
		// The server "0" leaves both server fields empty and enabled; getGameServer must not be
		// null, since equals is called on it.
		if (gameAccount.getGameServer().equals("0")) {
			etChongzhiGameAccountServer.setEnabled(true);
			etChongzhiGameAccountServerName.setEnabled(true);
		}else{
			etChongzhiGameAccountServer.setText(gameAccount.getGameServer());
			etChongzhiGameAccountServerName.setText(gameAccount.getServerName());
		}
	}
	
	/**
	 * Compares role names only: a null original matches only a null new value, and a non-null
	 * original must be equal to the new value.
	 */
	private boolean isGameAccountSame(GameAccount account){
		if((gameAccount.getGameRoleName()==null&&account.getGameRoleName()!=null)||
				(gameAccount.getGameRoleName()!=null&&!gameAccount.getGameRoleName().equals(account.getGameRoleName())))
			return false;
		return true;
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		WindowManager.LayoutParams lp=((Activity)context).getWindow().getAttributes();
		lp.alpha=0.4f;
		((Activity)context).getWindow().setAttributes(lp);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		WindowManager.LayoutParams lp=((Activity)context).getWindow().getAttributes();
		lp.alpha=1f;
		((Activity)context).getWindow().setAttributes(lp);
	}
	
	public void setOnGameAccountInputFinishListener(OnGameAccountInputFinishListener onGameAccountInputFinishListener){
		this.onGameAccountInputFinishListener = onGameAccountInputFinishListener;
	}
	
	/**
	 * Replaces the OK handler, so after this call the input listener is never called.
	 */
	public void updateForShowKaiju(){
		tvPopupTitle.setText("账号详情");
		llRoleName.setVisibility(View.GONE);
		tvServerPopupWindowOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	public interface OnGameAccountInputFinishListener{
		public void onFinished(GameAccount gameAccount);
	}
}
