/*
 * Serves a fixed set of guide slides to a ViewPager. The constructor inflates one page per entry
 * of images up front, and the pager only adds and removes those same views. Only the start_app
 * page shows its start button. Clicks on it go to the OnTiYanClickListener, which may be set after
 * construction.
 */
package com.elretro.shouyouxia.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elretro.shouyouxia.R;
import com.elretro.shouyouxia.lib.Util;

import java.util.ArrayList;
import java.util.List;

public class GuideSlidePagerAdapter extends PagerAdapter {
    /** image list **/
    public static int[] images = {
        R.drawable.guide_cz, R.drawable.guide_sc, R.drawable.guide_dl, R.drawable.guide_kj, R.drawable.start_app
    };
    /**
     * Prebuilt pages, one per image and in the same order; the pager's positions index this list.
     */
    private List<View> guideViews;

    public interface OnTiYanClickListener {
        public void onTiYanClicked();
    }

    private OnTiYanClickListener onTiYanClickListener;

    public void setOnTiYanClickListener(OnTiYanClickListener onTiYanClickListener) {
        this.onTiYanClickListener = onTiYanClickListener;
    }

    public GuideSlidePagerAdapter(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        guideViews = new ArrayList<View>(images.length);
        for (int eachImage : images) {
            View slide = inflater.inflate(R.layout.fragment_guide_slide_page, null);
            ImageView ivGuideSlideFragmentImage = (ImageView) slide.findViewById(R.id.ivGuideSlideFragmentImage);
            TextView tvTiyan = (TextView) slide.findViewById(R.id.btnStartAppStartJourney);
            ivGuideSlideFragmentImage.setImageBitmap(Util.decodeResource(context.getResources(), eachImage));
            // Every page starts with the button hidden, and only the start_app page turns it
            // visible below; INVISIBLE keeps its space in the layout.
            tvTiyan.setVisibility(View.INVISIBLE);
            guideViews.add(slide);
            if (eachImage == R.drawable.start_app) {
                tvTiyan.setVisibility(View.VISIBLE);
                tvTiyan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so one set after construction still
                        // receives the click.
                        if (onTiYanClickListener != null) {
                            onTiYanClickListener.onTiYanClicked();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(guideViews.get(position));
    }

    /**
     * Returns the page view itself as the key, which is why isViewFromObject compares identities.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(guideViews.get(position));
        return guideViews.get(position);
    }

    @Override
    public int getCount() {
        return guideViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
