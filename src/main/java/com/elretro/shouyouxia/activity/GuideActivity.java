/*
 * Shows the first-run guide as swipeable pages with a depth animation and a circle page indicator.
 * Back steps one page left, and on the first page it ends the process. The listener on the adapter
 * saves that the guide was seen and opens LoginActivity.
 */
package com.elretro.shouyouxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.adapter.GuideSlidePagerAdapter;
import com.elretro.shouyouxia.animations.DepthPageTransformer;
import com.elretro.shouyouxia.sqlite.UserConstantTable;
import com.viewpagerindicator.CirclePageIndicator;

public class GuideActivity extends FragmentActivity implements GuideSlidePagerAdapter.OnTiYanClickListener{
	private ViewPager vpGuideViewPager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		
		vpGuideViewPager = (ViewPager) findViewById(R.id.vpGuideViewPager);
		vpGuideViewPager.setPageTransformer(true, new DepthPageTransformer());
		
		GuideSlidePagerAdapter adapter = new GuideSlidePagerAdapter(this);
		adapter.setOnTiYanClickListener(this);
		vpGuideViewPager.setAdapter(adapter);
		
		CirclePageIndicator cpiGuideIndicator = (CirclePageIndicator) findViewById(R.id.cpiGuideIndicator);
		cpiGuideIndicator.setViewPager(vpGuideViewPager);
	}
	
	@Override
	public void onBackPressed() {
		// Back does not leave the guide; it only moves to the page before.
		if(vpGuideViewPager.getCurrentItem() != 0)
		{
			vpGuideViewPager.setCurrentItem(vpGuideViewPager.getCurrentItem() - 1);
		}
		else
		{
			// Ends the whole process, not just this activity.
			System.exit(0);
		}
		
	}

	@Override
	public void onTiYanClicked() {
		// Saves the seen-guide flag before opening login, then finishes, so back from login does
		// not return here.
		UserConstantTable userConstantTable = UserConstantTable.userConstant();
		userConstantTable.setHasSeeGuideView(true);
		userConstantTable.save();
		
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
		
	}

}
