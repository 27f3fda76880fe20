package com.dalleza.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * The grid view that ReactListViewManager creates for each CustomListView in JS.
 */
public class ReactRecycleView extends RecyclerView {

	public ReactRecycleView(Context context) {
		super(context);
	}
}
