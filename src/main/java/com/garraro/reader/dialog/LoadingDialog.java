/*
 * Shows a full-screen dialog that cannot be cancelled and holds one centred loading image, kept as
 * a single static instance. StartLoading builds the dialog on first use, records the given
 * activity as its owner and shows it unless that activity is finishing. StopLoading reads that
 * owner back to decide whether to dismiss, then drops the instance so the next StartLoading builds
 * a new one.
 */
package com.garraro.reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.microblink.library.R;
import com.garraro.reader.XenTools;
import com.garraro.reader.GarraroScanner;
import com.garraro.reader.data.DeviceInfo;

public class LoadingDialog {
	
	private Dialog dialog;
	private static LoadingDialog loadingDialog;
	
	private LoadingDialog(Context context){
		try {
			dialog = new Dialog(context, R.style.Theme_Custom_Dialog);

			float scale = context.getResources().getDisplayMetrics().density;

			RelativeLayout.LayoutParams lparams_base = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lparams_base.addRule(RelativeLayout.CENTER_IN_PARENT);

			RelativeLayout relative_layout_base = new RelativeLayout(context);
			relative_layout_base.setLayoutParams(lparams_base);
			relative_layout_base.setBackgroundColor(context.getResources().getColor(R.color.transparent));

			// Converts 150 dp to pixels, rounding to nearest: at density 2.0, 150*2.0+0.5 = 300.5
			// truncates to a 300 px square.
			RelativeLayout.LayoutParams lparams_icon = new RelativeLayout.LayoutParams((int)((float)150*scale + 0.5f), (int)((float)150*scale + 0.5f));
			lparams_icon.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			ImageView image_view_loading = new ImageView(context);
			image_view_loading.setImageDrawable(context.getResources().getDrawable(GarraroScanner.loadingImage));
			image_view_loading.setLayoutParams(lparams_icon);
			
			relative_layout_base.addView(image_view_loading);
			
			dialog.setContentView(relative_layout_base);
			
			// Neither the back key nor a touch outside closes the dialog, so StopLoading is the
			// only way it goes away.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			loadingDialog = this;
			} catch (Throwable e) {
				XenTools.crashAnalytics(DeviceInfo.class.getName(), e);
			}
	}
	
	public static void StartLoading(Activity context) {
		
		if(loadingDialog == null) 
			loadingDialog = new LoadingDialog(context);
		
		try{
			loadingDialog.dialog.setOwnerActivity(context);
			if(!context.isFinishing()) {
				loadingDialog.dialog.show();
			}
		} catch(Exception e){
			loadingDialog.dialog.dismiss();
			loadingDialog = null;
		}
	}
	
	public static void StopLoading() {
		try {
			if(loadingDialog != null) {
				
				Activity context  = loadingDialog.dialog.getOwnerActivity();
				
				if(context != null)
					if(!context.isFinishing()) {
						loadingDialog.dialog.dismiss();
					}
					// This assignment belongs only to the outer null check, so the instance is
					// dropped even when a null or finishing owner meant dismiss() was skipped.
					loadingDialog = null;
			}
		} catch(NullPointerException e) {
			 loadingDialog = null;
		}
	}
	
}
