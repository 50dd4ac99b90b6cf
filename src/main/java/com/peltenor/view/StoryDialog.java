/*
 * A dialog that picks its layout in onCreate from two flags: whether the user owns the story and
 * whether it is a single story. It forwards clicks from every wired view to one
 * LeaveMyDialogListener. The public flag only sets the label of the visibility toggle. The flags
 * come only from the constructors, and any layout override must be set before the dialog is
 * created.
 */
package com.peltenor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltenor.peltenor.thinkalloy.ztalk.R;

public class StoryDialog extends Dialog implements View.OnClickListener {

	private LeaveMyDialogListener listener;
	private TextView publicOrprivateView;
	private TextView ascriptionView;
	private TextView editView;
	private TextView deleteView;
	private TextView cancelView;
	private View deletegapView;
	private View storyascriptiongapView;
	private View publicgapView;
	/**
	 * This is the fallback layout. The owner branches and the non-owner multi-story branch replace
	 * it with their own.
	 */
	private int layoutResId = R.layout.story_dialog_single;
	private boolean ispublic;
	private boolean isowner;
	private boolean isSingleStory;//是否是单足记
	private Context mContext;

	/**
	 * This constructor sets no listener and leaves every flag false, so onCreate uses the fallback
	 * layout and clicks do nothing.
	 */
	public StoryDialog(Context context) {
		super(context);
		mContext = context;
	}

	public StoryDialog(Context context, int theme,
			LeaveMyDialogListener listener) {
		super(context, theme);
		mContext = context;
		this.listener = listener;
	}
	
	/*
	 * 非所有者对足记进行操作
	 */
	public StoryDialog(boolean ispublic,boolean isSingleStory,Context context, int theme,
			LeaveMyDialogListener listener) {
		super(context, theme);
		// isowner stays false here, so onCreate can only take one of the two non-owner branches.
		// This constructor and the next one leave mContext null.
		this.ispublic = ispublic;
		this.isSingleStory = isSingleStory;
		this.listener = listener;
	}
	
	/*
	 * 指定是否为所有者对足记进行操作
	 */
	public StoryDialog(boolean ispublic,boolean isowner,boolean isSingleStory,Context context, int theme,
			LeaveMyDialogListener listener) {
		super(context, theme);
		this.ispublic = ispublic;
		this.isowner = isowner;
		this.isSingleStory = isSingleStory;
		this.listener = listener;
	}

	/**
	 * This only matters for the fallback branch and must be called before onCreate runs.
	 */
	public void setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			 // The delete, toggle and ascription views are looked up only in the layouts that the
			 // chosen branch inflates.
			 if(isowner&&!isSingleStory){//是自己的多足记，显示4个按钮
				layoutResId = R.layout.story_detail_dialog_4item;
				setContentView(layoutResId);
				deleteView = (TextView) findViewById(R.id.delete);
				publicOrprivateView = (TextView)findViewById(R.id.forpublic);
				ascriptionView = (TextView)findViewById(R.id.storyascription);
				if(ispublic){//自己已公开足记，按钮文字显示为“放入密室”
					publicOrprivateView.setText("放入密室");
				}else{//自己未公开足记，按钮文字显示为“放入客厅”
					publicOrprivateView.setText("放入客厅");
				}
				publicOrprivateView.setOnClickListener(this);
				ascriptionView.setOnClickListener(this);
				deleteView.setOnClickListener(this);
				
			}else if(isowner&&isSingleStory){//是自己的单足记，显示3个按钮
				layoutResId = R.layout.story_detail_dialog_3item;
				setContentView(layoutResId);
				deleteView = (TextView) findViewById(R.id.delete);
				publicOrprivateView = (TextView)findViewById(R.id.forpublic);
				if(ispublic){//自己已公开足记，按钮文字显示为“放入密室”
					publicOrprivateView.setText("放入密室");
				}else{//自己未公开足记，按钮文字显示为“放入客厅”
					publicOrprivateView.setText("放入客厅");
				}
				publicOrprivateView.setOnClickListener(this);
				deleteView.setOnClickListener(this);
				
				
			}else if(!isowner&&!isSingleStory){//访问别人的多足记，显示2个按钮
				// A non-owner viewing a multi-story gets only the ascription action, plus the edit
				// view and the outer layout wired below.
				layoutResId = R.layout.story_detail_dialog_2item;
				setContentView(layoutResId);
				
				ascriptionView = (TextView)findViewById(R.id.storyascription);
				ascriptionView.setOnClickListener(this);
				
			}else{//其他情况使用默认布局
				setContentView(layoutResId);
			}
		
		// Every possible layout must contain both relayout and edit, because their click listeners
		// are set without a null check.
		RelativeLayout reLayout = (RelativeLayout) findViewById(R.id.relayout);
		
		editView = (TextView) findViewById(R.id.edit);
		
		reLayout.setOnClickListener(this);
		editView.setOnClickListener(this);
	}

	/**
	 * The callback receives the clicked view itself, so the handler tells the actions apart by
	 * view id.
	 */
	public interface LeaveMyDialogListener {
		public void onClick(View v);
	}

	@Override
	public void onClick(View v) {
		// All views share this handler; the listener tells them apart from v. A dialog built
		// without a listener ignores the click.
		if (listener != null)
			listener.onClick(v);
	}
}
