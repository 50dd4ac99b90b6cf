/*
 * Every touch passes through dispatchTouchEvent, which records the finger position; the long-press
 * wrapper installed in init then calls startDrag, which snapshots the item into a bitmap and marks
 * its position. While that position is set, moves are kept from the grid and turned into onChange
 * calls, drawChild leaves the item's cell blank and dispatchDraw paints the snapshot over the
 * children. Release or cancel calls stopDrag, which clears the position and frees the bitmap.
 */
package com.peltenor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A full-height GridView whose items are reordered by dragging. A long press on an item picks it
 * up; while the finger moves over another item, OnChanageListener.onChange(from, to) is called,
 * and the listener swaps the two items. The picked item is drawn under the finger.
 */
public class mPhotoSubmitDragGridView extends GridView {

	public interface OnChanageListener {
		void onChange(int from, int to);
	}

	/**
	 * Without a listener a drag still shows, but the dragged position never changes.
	 */
	private OnChanageListener onChanageListener;
	/**
	 * The caller's long-press listener, kept here so it does not replace the wrapper installed in
	 * init.
	 */
	private OnItemLongClickListener mItemLongClickListener;
	private boolean mDragable = true;

	// Position of the picked item, or INVALID_POSITION when no drag is on.
	private int mDragPosition = INVALID_POSITION;
	private Bitmap mDragBitmap;
	private final Paint mDragPaint = new Paint();
	// Last touch point, and the touch point inside the picked item.
	private float mTouchX, mTouchY, mOffsetX, mOffsetY;

	public mPhotoSubmitDragGridView(Context context) {
		super(context);
		init();
	}

	public mPhotoSubmitDragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public mPhotoSubmitDragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// 0xcc of 255 gives the dragged copy about 80% opacity.
		mDragPaint.setAlpha(0xcc);
		// The long press starts the drag, then calls the caller's listener.
		super.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The caller's listener runs on every long press, but when a drag starts its
				// result is ignored.
				boolean handled = mItemLongClickListener != null
						&& mItemLongClickListener.onItemLongClick(parent, view, position, id);
				if (mDragable && view != null) {
					startDrag(view, position);
					// Handled, so the list neither scrolls nor clicks on release.
					return true;
				}
				return handled;
			}
		});
	}

	public void setOnChangeListener(OnChanageListener onChanageListener) {
		this.onChanageListener = onChanageListener;
	}

	public void setDragable(boolean dragable) {
		mDragable = dragable;
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		// Not passed to super, so the wrapper from init stays the grid's own listener.
		mItemLongClickListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// It sits in a ScrollView: measure every row, as mGridView does.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	private void startDrag(View view, int position) {
		mDragPosition = position;
		// Offset of the press point inside the item, from the last recorded touch; e.g. a press at
		// (130, 250) on an item at left 100, top 200 gives (30, 50), and a finger later at (160,
		// 300) draws the copy at (130, 250).
		mOffsetX = mTouchX - view.getLeft();
		mOffsetY = mTouchY - view.getTop();
		// A view with no size gets no bitmap: the drag still runs and its cell is hidden, but
		// nothing follows the finger.
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(mDragBitmap));
		}
		// Keep the ScrollView around from taking the moves.
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(true);
		invalidate();
	}

	private void stopDrag() {
		// Clearing the position makes the next frame draw the cell again and skip the copy.
		mDragPosition = INVALID_POSITION;
		if (mDragBitmap != null) {
			// recycle frees the pixels; the field is nulled so no later draw touches the recycled
			// bitmap.
			mDragBitmap.recycle();
			mDragBitmap = null;
		}
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// A new press while a drag is still marked means the earlier gesture never ended here;
		// that drag is dropped so the new touch starts clean.
		if (action == MotionEvent.ACTION_DOWN && mDragPosition != INVALID_POSITION)
			stopDrag();
		// Recorded on every event, so startDrag, run later by the long press, reads the latest
		// finger position.
		mTouchX = ev.getX();
		mTouchY = ev.getY();
		if (mDragPosition == INVALID_POSITION)
			return super.dispatchTouchEvent(ev);
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// Example: dragging from 2 onto the cell at 5 calls onChange(2, 5) and marks 5, so
			// further moves over 5 call nothing until another cell is reached; a point between
			// cells gives INVALID_POSITION and changes nothing.
			int position = pointToPosition((int) mTouchX, (int) mTouchY);
			if (position != INVALID_POSITION && position != mDragPosition && onChanageListener != null) {
				int from = mDragPosition;
				mDragPosition = position;
				onChanageListener.onChange(from, position);
			}
			invalidate();
			// Moves never reach super during a drag, so the grid does not scroll.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			// The list ends its own touch handling; after a handled long press it does not click.
			return super.dispatchTouchEvent(ev);
		default:
			// Other actions, such as a second finger, are consumed while dragging.
			return true;
		}
	}

	/**
	 * A child's adapter position is the first visible position plus its index among the children.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// The picked item's cell stays empty; its copy follows the finger.
		if (mDragPosition != INVALID_POSITION
				&& getFirstVisiblePosition() + indexOfChild(child) == mDragPosition)
			return false;
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The copy is drawn after the children so it lies above them, at the finger minus the
		// press offset.
		super.dispatchDraw(canvas);
		if (mDragPosition != INVALID_POSITION && mDragBitmap != null)
			canvas.drawBitmap(mDragBitmap, mTouchX - mOffsetX, mTouchY - mOffsetY, mDragPaint);
	}
}
