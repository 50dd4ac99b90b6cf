/*
 * Passes the width spec on unchanged and measures the height with a large AT_MOST limit, so the
 * list reports the height of every row; the constructors only call through.
 */
package com.peltenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures all its rows, for use inside a ScrollView.
 */
public class mListView extends ListView {

	public mListView(Context context) {
		super(context);
	}

	public mListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public mListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// As in mExpandableListView: AT_MOST with a huge size makes the list measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// 536870911 (Integer.MAX_VALUE >> 2) stays inside the size bits of a MeasureSpec, leaving
		// the AT_MOST mode intact.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
