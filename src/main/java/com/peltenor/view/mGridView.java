/*
 * Keeps the width spec but swaps the height spec for a large AT_MOST one, so the grid's height
 * comes from its rows alone; the three constructors only pass through.
 */
package com.peltenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures all its rows, for use inside a ScrollView or a list row.
 */
public class mGridView extends GridView {

	public mGridView(Context context) {
		super(context);
	}

	public mGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public mGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// As in mExpandableListView: AT_MOST with a huge size makes the grid measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 is 536870911, which fits in the 30 bits a MeasureSpec keeps for
		// the size, so the AT_MOST mode bits are not overwritten.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
