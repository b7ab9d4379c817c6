package ui;

import android.view.View;

import java.util.List;

/**
 * Pager over prebuilt page views with a title for each page.
 */
public class SamplePagerAdapter extends pritanor.SamplePagerAdapter {

	private final String[] titles;

	public SamplePagerAdapter(List<View> pages, String[] titles) {
		super(pages);
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
