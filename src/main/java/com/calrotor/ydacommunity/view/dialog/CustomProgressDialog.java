/*
 * Provides a centered, cancelable loading dialog whose image background is an AnimationDrawable
 * started when the dialog is created, with an optional message line. createDialog builds and
 * styles it, setMessage fills the text view, and showProgressDialog chains both and shows the
 * result.
 */
package com.calrotor.ydacommunity.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrotor.ydacommunity.R;

public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog customProgressDialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		// Content must be set before startLoadingAnimation, which looks up the image by id and
		// casts its background.
		customProgressDialog.setContentView(R.layout.view_progress_dialog);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		startLoadingAnimation(customProgressDialog, true);
		customProgressDialog.setCancelable(true);
		return customProgressDialog;
	}
 
	private static void startLoadingAnimation(CustomProgressDialog customProgressDialog, boolean hasFocus) {
		if (customProgressDialog == null){
            return;
        }
		 
        ImageView imageView = (ImageView) customProgressDialog.findViewById(R.id.c_loading_img);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
    }
	
	/**
	 * Acts on the dialog passed in, not on this, and returns it for chaining; a layout without the
	 * message view is skipped.
	 */
	public CustomProgressDialog setMessage(CustomProgressDialog customProgressDialog, String strMessage){
        TextView tvMsg = (TextView)customProgressDialog.findViewById(R.id.c_tv_loadingmsg);
        if (tvMsg != null){
            tvMsg.setText(strMessage);
        }
        return customProgressDialog;
    }
	
	public static CustomProgressDialog showProgressDialog(Context context, String strMessage){
		CustomProgressDialog customProgressDialog = CustomProgressDialog.createDialog(context);
		customProgressDialog.setMessage(customProgressDialog, strMessage);
		// Any exception from show() is swallowed, and the dialog is returned whether or not it
		// appeared.
		try{  
			customProgressDialog.show(); 
		}catch(Exception e){}
         
        return customProgressDialog;
		
	}
}
