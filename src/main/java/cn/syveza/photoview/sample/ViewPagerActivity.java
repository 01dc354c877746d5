/*
 * Shows SystemUtil.PicList as swipeable, zoomable pages, each a PhotoView that ImageLoader fills
 * from the entry's "pic2" value. onCreate opens the pager at the "CurrentItem" extra and keeps the
 * "n/total" label in step through a page-change listener. The back button and the back key both
 * finish with the same slide-right animation. getCount and instantiateItem read the list at the
 * moment they run.
 */
package cn.syveza.photoview.sample;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.BaseActivity;
import cn.syveza.winnerc.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen, zoomable pictures of a merchant. The list is SystemUtil.PicList as Hot_DetailsActivity
 * left it (maps with "pic1" and "pic2"; "pic2", taken as the large picture, is shown), starting at
 * int extra "CurrentItem". viewpager_image shows the position as "n/total".
 */
public class ViewPagerActivity extends BaseActivity {

	private TextView viewpager_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager_image);
		viewpager_image = (TextView) findViewById(R.id.viewpager_image);
		findViewById(R.id.viewpager_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new SamplePagerAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPosition(position);
			}
		});
		// setCurrentItem does not call onPageSelected when the pager is already at that page, as
		// it is for 0, so the label is set directly here; for CurrentItem 2 and five pictures it
		// reads "3/5".
		int current = getIntent().getIntExtra("CurrentItem", 0);
		viewPager.setCurrentItem(current);
		showPosition(current);
	}

	private void showPosition(int position) {
		// Positions are zero-based, hence the +1; the total is the list size at the moment of the
		// call.
		viewpager_image.setText((position + 1) + "/" + SystemUtil.PicList.size());
	}

	private class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return SystemUtil.PicList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			ImageLoader.getInstance().displayImage(SystemUtil.PicList.get(position).get("pic2").toString(), photoView);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The PhotoView itself is the page's key object, which is why isViewFromObject
			// compares by identity and destroyItem casts it back to a View.
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Same exit animation as the back button, so both ways out look alike.
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics session of this screen is opened and
		// closed.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
