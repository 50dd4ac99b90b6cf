/*
 * Places children left to right in rows, wrapping to a new row when the running width exceeds the
 * available width. onMeasure measures every child at its natural size and counts rows. onLayout
 * repeats the same row walk over those measured sizes to place each child. Row heights come from
 * the current child's height, so the layout expects children of equal height. The gap after each
 * child is zero until setVIEW_MARGIN is called.
 */
package com.peltenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.peltenor.helper.DisplayUtil;
import com.peltenor.helper.UserUtils;

public class mLinearLayout extends ViewGroup {

	 private static final int PADDING_HOR = 0;
     private float density;

	    private static final int VIEWUP_MARGIN = 0;
	    /**
	     * This is the gap added after each child in both passes. It has to match between onMeasure
	     * and onLayout, or the two passes will count different rows.
	     */
	    private int VIEW_MARGIN = 0;
	    private static final int PADDING_VERTICAL =0;
	    private static final int SIDE_MARGIN = 0;
	    private boolean isOwner=false;
	    public mLinearLayout(Context context) {
	        super(context);        
	    }
	    public void setOwner(boolean isOwner){
	    	this.isOwner = isOwner;
	    }
	    // 间距固定为8dp，参数不使用
	    public void setVIEW_MARGIN(int vIEW_MARGIN){
	    	this.VIEW_MARGIN=DisplayUtil.dip2px(getContext(), 8);
	    }
	    public mLinearLayout(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        
	    }

	    public mLinearLayout(Context context, AttributeSet attrs, int defStyle) {
	        super(context, attrs, defStyle);
	        
	    }

	    @Override
	    protected void onLayout(boolean changed, int l, int t, int r, int b) {
	    	UserUtils.getInstance(getContext());
			  density = UserUtils.GetDensity();

	        final int childCount = getChildCount();
	        // The wrap width is this view's own laid-out width, not the display width.
	        int width = r - l;
	        int delWidth = (int)(67 * density);

	        WindowManager wmManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	        	 Log.e("delWidth------------", delWidth+"");
	        
	        wmManager.getDefaultDisplay().getWidth();
	        int rowWidth = 0;
	        int rowNum = 1;//行数
			
			for (int j = 0; j < childCount; j++) {
				 final View childView = getChildAt(j);
				 final int measuredWidth=childView.getMeasuredWidth();
	        	 final int measuredHeight= childView.getMeasuredHeight();	           
	  
			    // The margin is added after each child. Example: width 300, children 100 wide,
			    // margin 20 gives 120, 240, then 360 > 300. The third child starts row 2 with
			    // rowWidth 100.
			    rowWidth += measuredWidth + VIEW_MARGIN;
		        if(rowWidth>width){
	        		  rowNum++;
	        		  rowWidth = measuredWidth + PADDING_HOR;
		        }
	        	 // The row bottom is the row number times the child's height. For example, with
	        	 // height 40, a child on row 2 spans from 40 to 80.
	        	 int hight = rowNum * (measuredHeight+PADDING_VERTICAL);
	              
	        		// The first child follows the first-row formula, which puts its left edge at 0
	        		// when it fits.
	        		if(j==0){
	        			childView.layout(rowWidth-measuredWidth - VIEW_MARGIN, hight-measuredHeight, rowWidth - VIEW_MARGIN, hight);
	        			
	        		}else{
	        			
		        	// On the first row, rowWidth includes the trailing margin, so it is
		        	// subtracted. Wrapped rows reset rowWidth without it.
		        	if(rowNum==1&&j>0){
	        			childView.layout(rowWidth-measuredWidth - VIEW_MARGIN, hight-measuredHeight, rowWidth - VIEW_MARGIN, hight);
	        		}else{
	        			// Continuing the example above, a fourth child of width 100 makes rowWidth
	        			// 220, so it spans 120 to 220, one margin after the third child.
	        			childView.layout(rowWidth-measuredWidth, hight-measuredHeight, rowWidth, hight);
		        	}
	        		}
	        		
	        		}
	        
	        
	    }

	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    	WindowManager wmManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	    	wmManager.getDefaultDisplay().getWidth();
            UserUtils.getInstance(getContext());
			  density = UserUtils.GetDensity();
		        int delWidth = (int)(67 * density);

		        int currentTop = VIEWUP_MARGIN;
		        
		        int rowNum = 1;
		        int rowWidth = 0;
		        
		        // The measured width is always the full spec size, whatever the children need.
		        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		        	widthSize = widthSize+SIDE_MARGIN;

		        final int childCount = getChildCount();
		        for (int index = 0; index < childCount; index++) {
		        	final View child = getChildAt(index);
		        	child.setPadding(PADDING_HOR, 0, PADDING_HOR, 0);
		            // Passing MeasureSpec.UNSPECIFIED as the whole spec means size 0 with no
		            // limit, so each child takes its natural size.
		            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		       
		        final int childWidthSize = child.getMeasuredWidth();
		        final int childHeightSize = child.getMeasuredHeight();

		        rowWidth += childWidthSize + VIEW_MARGIN;

		        // This uses the same wrap rule as onLayout, so both passes agree on which row each
		        // child lands on.
		        if(rowWidth>widthSize){
		        		  rowNum++;
		        		  rowWidth = childWidthSize + PADDING_HOR;
		        }
                currentTop = PADDING_VERTICAL;
                // Height is the row count times the last child's height. With no children, it
                // stays VIEWUP_MARGIN, which is 0.
                currentTop = rowNum * (childHeightSize + currentTop );
		        }  
		        setMeasuredDimension(widthSize,currentTop);
	    }

}
