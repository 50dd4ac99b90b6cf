/*
 * An ExpandableListView that measures its height to fit all its rows instead of limiting them to
 * the height its parent offers.
 */
package com.peltenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class mExpandableListView extends ExpandableListView {

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold the mode. Shifting MAX_VALUE right by 2 gives the
        // largest size that fits, and AT_MOST then lets the list take its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public mExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public mExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public mExpandableListView(Context context) {
        super(context);
    }

}
