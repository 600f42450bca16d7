/*
 * Shows a three-page introduction in a ViewPager. Each page layout is inflated once in onCreate
 * and the adapter adds and removes those same views as the user swipes. The button on the third
 * page opens MainActivity and finishes this screen, so back does not return to the guide.
 */
package com.quavatro.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private GuidePagerAdapter pagerAdapter;
	private RelativeLayout pageOne;
	private RelativeLayout pageTwo;
	private RelativeLayout pageThree;
	private ArrayList<View> pages = new ArrayList<View>();
	private Button enterButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		viewPager = (ViewPager) findViewById(R.id.vp_guide);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		pageOne = (RelativeLayout) inflater.inflate( R.layout.rl_vp_guide_1,null  );
		pageTwo = (RelativeLayout) inflater.inflate( R.layout.rl_vp_guide_2,null  );
		pageThree = (RelativeLayout) inflater.inflate( R.layout.rl_vp_guide_3,null  );
		
		// The enter button exists only in the third layout, so it is looked up there, not in the
		// activity layout.
		enterButton = (Button) pageThree.findViewById(R.id.btn_xp);
		enterButton.setOnClickListener(this);
		
		pages.add(pageOne);
		pages.add(pageTwo);
		pages.add(pageThree);

		viewPager.setAdapter(pagerAdapter);
		pagerAdapter = new GuidePagerAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
	}
	
	/**
	 * Works on a fixed list of already inflated views: instantiateItem returns the view itself, so
	 * isViewFromObject can compare by identity.
	 */
	final class GuidePagerAdapter extends PagerAdapter{
		private ArrayList<View> pages;
		public GuidePagerAdapter(ArrayList<View> pages){this.pages=pages;}
		@Override
		public final int getCount() {
			return pages.size();
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));			
			return pages.get(position);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView( pages.get(position) );
		}

	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_xp:
			Intent intent = new Intent();
			// REORDER_TO_FRONT brings an existing MainActivity forward rather than stacking a
			// second one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			this.finish();
			break;
		}
		
	}
	
	
}
