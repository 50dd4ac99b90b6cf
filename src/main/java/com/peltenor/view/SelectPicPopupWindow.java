/*
 * Shows a full-width popup menu with two action buttons and a cancel button, built from an
 * inflated layout. The caller's click listener handles both action buttons. Cancel dismisses the
 * popup, and so does a touch released above the inner content layout. The popup takes focus and
 * draws a semi-transparent dark background around its content.
 */
package com.peltenor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.peltenor.peltenor.thinkalloy.ztalk.R;

public class SelectPicPopupWindow extends PopupWindow {

    private Button btn_take_photo, btn_pick_photo, btn_cancel;
    private View mMenuView;

    /**
     * itemsOnClick is shared by the camera and album buttons, so the caller tells them apart by
     * the clicked view's id; it is not called for cancel.
     */
    public SelectPicPopupWindow(Activity context, OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popupwindow, null);
        btn_take_photo = (Button) mMenuView.findViewById(R.id.popupwindow_camera);
        btn_pick_photo = (Button) mMenuView.findViewById(R.id.popupwindow_album);
        btn_cancel = (Button) mMenuView.findViewById(R.id.popupwindow_cancle);
        btn_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btn_pick_photo.setOnClickListener(itemsOnClick);
        btn_take_photo.setOnClickListener(itemsOnClick);
        
        // The background is a plain ColorDrawable, so the area around the content shows this dark
        // color.
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        this.setContentView(mMenuView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // Dismiss when the touch is released above the popup content
        mMenuView.setOnTouchListener(new OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The inner layout's top offset is compared with the touch y on the menu view. For
                // example, with a top of 200, a release at y 150 dismisses the popup and a release
                // at 250 does not.
                int height = mMenuView.findViewById(R.id.popupwindow_layout).getTop();  
                int y=(int) event.getY();  
                if(event.getAction()==MotionEvent.ACTION_UP){  
                    if(y<height){  
                        dismiss();  
                    }  
                }                
                // Returning true consumes every touch on the menu view, including those that do
                // not dismiss.
                return true;
            }
        });
    }

}
