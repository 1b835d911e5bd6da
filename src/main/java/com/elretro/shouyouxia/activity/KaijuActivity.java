/*
 * Shows a buy or a sell fragment in one container, chosen by a LeftRightButton. On a fresh start
 * the intent extra "shouyouxia.fragment" picks the side: the sell fragment's simple class name
 * selects RIGHT, and any other value leaves the button's own state. Later button changes hide the
 * shown fragment and add or show the other, so both stay in the fragment manager once each has
 * been shown. Fragments are tagged with their simple class names, which is how onCreate finds them
 * again after recreation.
 */
package com.elretro.shouyouxia.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.customview.LeftRightButton;
import com.elretro.shouyouxia.fragment.KaijuBuyFragment;
import com.elretro.shouyouxia.fragment.KaijuSellFragment;
import com.umeng.analytics.MobclickAgent;

public class KaijuActivity extends Activity {
	
	private KaijuBuyFragment kaijuBuyFragment;
	private KaijuSellFragment kaijuSellFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kaiju);
		
		LeftRightButton lrKaijuSelection = (LeftRightButton) findViewById(R.id.lrKaijuSelection);
		// A recreated screen takes back the fragments the fragment manager restored, by their tags.
		kaijuBuyFragment = (KaijuBuyFragment) getFragmentManager().findFragmentByTag(KaijuBuyFragment.class.getSimpleName());
		kaijuSellFragment = (KaijuSellFragment) getFragmentManager().findFragmentByTag(KaijuSellFragment.class.getSimpleName());
		if(kaijuBuyFragment == null){
			kaijuBuyFragment = KaijuBuyFragment.getInstance();
		}
		if(kaijuSellFragment == null){
			kaijuSellFragment = KaijuSellFragment.getInstance();
		}
		// Fragments are added only on a fresh start; after recreation the fragment manager has
		// already restored them, and adding them again would put a second copy in the container.
		if(savedInstanceState == null){
			String fragmentClass = getIntent().getStringExtra("shouyouxia.fragment");
			if(KaijuSellFragment.class.getSimpleName().equals(fragmentClass)){
				lrKaijuSelection.setLeftRightButtonState(LeftRightButton.LeftRightButtonState.RIGHT);
			}
			
			// The state is read after the extra may have set it, so with no matching extra the
			// side comes from the button's default state.
			if(lrKaijuSelection.getState() == LeftRightButton.LeftRightButtonState.RIGHT){
				getFragmentManager().beginTransaction()
				.add(R.id.flKaijuFragmentContainer, kaijuSellFragment, KaijuSellFragment.class.getSimpleName())
				.commit();
			}else{
				getFragmentManager().beginTransaction()
				.add(R.id.flKaijuFragmentContainer, kaijuBuyFragment, KaijuBuyFragment.class.getSimpleName())
				.commit();
			}
		}
		
		lrKaijuSelection.setOnStateChangedListener(new LeftRightButton.OnStateChangedListener() {
			
			@Override
			public void onStateChanged(LeftRightButton.LeftRightButtonState state) {
				// RIGHT means the sell fragment should be visible, so buy is hidden; any other
				// state goes back to buy.
				if(state == LeftRightButton.LeftRightButtonState.RIGHT){
					switchFragment(kaijuBuyFragment, kaijuSellFragment);
				}else{
					switchFragment(kaijuSellFragment, kaijuBuyFragment);
					
				}
			}
		});
		
	}

	@Override
	protected void onResume() {
		// 友盟统计
		super.onResume();
		// The Umeng analytics calls are paired: resume here, pause in onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override 
	protected void onPause() {
		// 友盟统计
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Hides from and then either adds to for the first time or shows it again, fading between the
	 * two.
	 */
	public void switchFragment(Fragment from, Fragment to){
		// A tap on the side already shown names a from that was never added: there is nothing to switch.
		if(from!=null&&to!=null&&from.isAdded()){
			FragmentTransaction transaction = getFragmentManager().beginTransaction()
			.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
			// 先判断是否被add过
			if (!to.isAdded()) {


				// The tag is the simple class name, matching the lookup in onCreate, so a fragment
				// first added here is still found after recreation.
				transaction.hide(from).add(R.id.flKaijuFragmentContainer, to, to.getClass().getSimpleName()).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {

				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}
	}
	
}
