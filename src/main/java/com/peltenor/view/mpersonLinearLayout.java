/*
 * Lays out child views left to right and wraps to a new row when the next child would pass the
 * available width. onMeasure measures each child at its natural size and runs the wrap pass to
 * find the total height. onLayout repeats the same pass over those sizes to place each child, so
 * the two loops must wrap in the same places.
 */
package com.peltenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.peltenor.helper.DisplayUtil;

public class mpersonLinearLayout extends ViewGroup {
	// 菜单项水平方向上的外边距
	private static final int SIDE_MARGIN = 0;
	// 菜单项纵向之间的外边距
	private static final int VIEWUP_MARGIN = 0;
	// 菜单项内部的左右边距
	private static final int PADDING_HOR = 0;
	// 菜单项内部的上下边距
	private static final int PADDING_VERTICAL = 0;
	public mpersonLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public mpersonLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public mpersonLinearLayout(Context context) {
		super(context);
	}
	
	private int VIEW_MARGIN=0;
	public void setVIEW_MARGIN(int vIEW_MARGIN) {
		// Takes dp and stores px; the gap is added after each child when advancing xPos.
		VIEW_MARGIN = DisplayUtil.dip2px(getContext(),vIEW_MARGIN);

	}
	private int startPosition = 0; // 开始排列Button的位置
	public int getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(int startPosition) {
		// The left offset in px for the first child and for each wrapped row.
		this.startPosition = DisplayUtil.dip2px(getContext(),startPosition);
	}
	/**
	 * Static, so it is shared by every instance; this class only ever sets it to 7, when a layout
	 * pass first reaches a second row.
	 */
	public   static int mi;
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 获取子View数目
		int childCount = getChildCount();

		// 获取ViewGroup的宽度
		final int myWidth = r - l;
		Log.e("actualWidth>>>>>>>>>>>>>>>>",myWidth+"");
		// 保存当前View所在行
		int nowLine = 1;
		// 保存当前View正要放置的位置的X座标
		int xPos = startPosition;

		// 保存当前View正要放置的位置的Y座标
		int yPos = 0;
		boolean secondLineSeen=false;
		// 遍历所有子view
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);

			// 获取view的长和宽
			int measuredWidth = child.getMeasuredWidth();
			int measuredHeight = child.getMeasuredHeight();

			// 调整X座标
			xPos += measuredWidth + VIEW_MARGIN;

			// 如果X座标超出，则需要换行
			if (xPos > myWidth) {
				// A wrapped row restarts without the margin. With width 300, margin 10 and
				// children 100 wide, the children land at 0..100 and 110..210, then 0..100 and
				// 110..210 on row two.
				xPos = measuredWidth + startPosition;
				nowLine++;

			}
			if (nowLine==2&&secondLineSeen==false) {
				Log.e("换行了！！！！！！！","222222222222222");
				mi=7;
				Log.e("mi",mi+"");
				secondLineSeen=true;
			}

			// 计算要摆放的Y座标
			if (nowLine > 1) {
				// yPos is the bottom edge of row nowLine, so row n spans (n-1)*height to n*height
				// of the current child.
				yPos = nowLine * (measuredHeight + VIEWUP_MARGIN);
			} else {
				yPos = nowLine * measuredHeight;
			}
			if (i==0) {
				child.layout(xPos - measuredWidth - VIEW_MARGIN, yPos
						- measuredHeight, xPos - VIEW_MARGIN, yPos);
			}else {
				if (nowLine==1&&i>0) {
					child.layout(xPos - measuredWidth - VIEW_MARGIN, yPos
							- measuredHeight, xPos - VIEW_MARGIN, yPos);
				}else {
					child.layout(xPos - measuredWidth, yPos
							- measuredHeight, xPos , yPos);
				}


			}

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 保存实际的宽度
		int actualWidth = 0;

		// 保存当前View所在行
		int nowLine = 1;
		// 保存当前View正要放置的位置的X座标
		int xPos = startPosition;
		// 保存当前View正要放置的位置的Y座标
		int yPos = 0;
		int  widthSize = View.MeasureSpec.getSize(widthMeasureSpec)+actualWidth;

		int childCount = this.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = this.getChildAt(i);
			// 不设置内间层，默认是有的
			child.setPadding(0, 0, 0, 0);
			// MeasureSpec.UNSPECIFIED指定模式后面的参数size就无用了
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int measuredWidth = child.getMeasuredWidth();
			int measuredHeight = child.getMeasuredHeight();

			// 调整X座标
			xPos += measuredWidth + VIEW_MARGIN;

			// 如果X座标超出，则需要换行
			if (xPos > widthSize) {
				xPos = measuredWidth + startPosition;
				nowLine++;
			}
			// 计算要摆放的Y座标
			if (nowLine > 1) {
				yPos = nowLine * (measuredHeight + VIEWUP_MARGIN);
			} else {
				yPos = nowLine * measuredHeight;
			}

		}
		// The height is the bottom of the last row, or 0 when there are no children.
		setMeasuredDimension(widthSize, yPos);
	}

}
