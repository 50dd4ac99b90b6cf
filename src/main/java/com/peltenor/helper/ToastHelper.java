/*
 * Shows a toast that uses the long duration only for LENGTH_LONG and the short one for any other
 * length value.
 */
package com.peltenor.helper;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
	
		public static void Toast(Context context,String content,int length){
		
			if(length==Toast.LENGTH_LONG){
				Toast.makeText(context,content,length).show();
			}else{
				Toast.makeText(context,content,Toast.LENGTH_SHORT).show();
			}
			
		}

}
