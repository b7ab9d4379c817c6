package Adapters;

import android.view.View;

import java.util.ArrayList;

/**
 * Pager over the chooser's pages; the title indicator shows the labels.
 */
public class TabPagerAdapter extends pritanor.SamplePagerAdapter {

	private final ArrayList<String> labels;

	/**
	 * The flag is always true at the callers; no use of it can be seen, so it is not kept.
	 */
	public TabPagerAdapter(ArrayList<View> pages, boolean flag, ArrayList<String> labels) {
		super(pages);
		this.labels = labels;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return labels.get(position);
	}
}
