/*
 * Connects an ActionButtonPager to a ViewPager. Each page's wrapper layout is both the view added
 * to the container and the key object, so isViewFromObject is an identity check and destroyItem
 * removes that same view.
 */
package fr.vallaro.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionPagerAdapter extends PagerAdapter {

	@SuppressWarnings("unused")
	private static Logger logger = LoggerFactory.getLogger(ActionPagerAdapter.class);
	private ActionButtonPager host;
	
	
	public ActionPagerAdapter(ActionButtonPager _host) {
		this.host = _host;
	}
	
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);

	}

	@Override
	public int getCount() {
		// Only pages holding a button are counted, so the empty page added after a fourth button
		// stays hidden.
		return host.countNonEmptyPages();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		RelativeLayout page = host.getPage(position);
		container.addView(page);
		return page;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
