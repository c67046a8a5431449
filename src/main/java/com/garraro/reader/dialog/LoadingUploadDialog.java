/*
 * Shows an upload dialog: the configured loading image, a two-frame upload icon that flips every
 * half second, a horizontal progress bar and a bold caption. These are stacked vertically in a box
 * that wraps its content and is centred on screen. All state is one static instance used by three
 * static methods: StartLoading creates or reuses it and shows it, SetProgress moves the bar if it
 * exists, and StopLoading dismisses it when the owner activity is alive and then clears it. Errors
 * while showing or updating clear the instance, so the next StartLoading rebuilds it.
 */
package com.garraro.reader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.microblink.library.R;
import com.garraro.reader.GarraroScanner;

/**
 * Dialog that cannot be cancelled, showing the loading image, an alternating upload icon, a 0–100
 * progress bar and a caption. The static field holds it until StopLoading.
 */
public class LoadingUploadDialog {

	private Dialog dialog;
	private ProgressBar progressBar;
	private static LoadingUploadDialog loadingUploadDialog;
	
	/**
	 * Exceptions during construction are printed and swallowed, so fields assigned after the
	 * failing step stay null while the instance is still stored by StartLoading.
	 */
	private LoadingUploadDialog(Context context){
		
		try {
			dialog = new Dialog(context, R.style.Theme_Custom_Dialog);

			float scale = context.getResources().getDisplayMetrics().density;

			RelativeLayout.LayoutParams lparams_base = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lparams_base.addRule(RelativeLayout.CENTER_IN_PARENT);

			RelativeLayout relative_layout_base = new RelativeLayout(context);
			relative_layout_base.setLayoutParams(lparams_base);
			relative_layout_base.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			
			// Unlike the landmark dialog, this container wraps its content width, so the widest
			// child decides how wide the box is.
			RelativeLayout.LayoutParams rlparamsContainer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rlparamsContainer.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			int margins = (int)((float)15*scale + 0.5f);
			rlparamsContainer.setMargins(margins, margins, margins, margins);
			
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(rlparamsContainer);
			linearLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			relative_layout_base.addView(linearLayout);
			
			
			
			LinearLayout.LayoutParams linearLayoutIcon = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)((float)120*scale + 0.5f));
			linearLayoutIcon.gravity = Gravity.CENTER;
			// At density 2.0 the icon is 240 px tall, and this margin of -40 px pulls the upload
			// icon up over its lower edge.
			linearLayoutIcon.bottomMargin = -(int)((float)20*scale + 0.5f);// ajustacao para no grafico
			
			ImageView image_view_loading = new ImageView(context);
			image_view_loading.setImageDrawable(context.getResources().getDrawable(GarraroScanner.loadingImage));
			image_view_loading.setLayoutParams(linearLayoutIcon);
			linearLayout.addView(image_view_loading);
			
			AnimationDrawable frameAnimation = new AnimationDrawable();
			// Two frames of 500 ms each make a one-second cycle, and setOneShot(false) loops it.
			frameAnimation.addFrame(context.getResources().getDrawable(R.drawable.icon_upload), 500);
			frameAnimation.addFrame(context.getResources().getDrawable(R.drawable.icon_upload_01), 500);
			frameAnimation.setOneShot(false);
			
			LinearLayout.LayoutParams linearLayoutIconAnimation = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			linearLayoutIconAnimation.gravity = Gravity.CENTER;
			linearLayoutIconAnimation.bottomMargin = (int)((float)10*scale + 0.5f);
			
			ImageView image_view_loading_animation = new ImageView(context);
			image_view_loading_animation.setImageDrawable(frameAnimation);
			image_view_loading_animation.setLayoutParams(linearLayoutIconAnimation);
			image_view_loading_animation.setScaleType(ScaleType.FIT_CENTER);
			// The animation is started only once, here, and nothing in this class stops or
			// restarts it.
			frameAnimation.start();
			
			linearLayout.addView(image_view_loading_animation);
			
			int mRadius = 5;
			
			float r = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mRadius, context.getResources().getDisplayMetrics());
			// RoundRectShape takes an x and a y radius for each of the four corners, hence eight
			// equal 5 dp values.
			float[] outerRadius = new float[] {r, r, r, r, r, r, r, r};
			
			RoundRectShape rr = new RoundRectShape(outerRadius, null, null);
			ShapeDrawable progressDrawable = new ShapeDrawable(rr);
			progressDrawable.getPaint().setColor(context.getResources().getColor(R.color.xenchain_loading_color));
			// The fill grows from the start edge, with the clip level following progress/max: 25
			// of 100 shows a quarter of the rounded shape.
			ClipDrawable progress = new ClipDrawable(progressDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
			
			LinearLayout.LayoutParams linearLayoutProgressBar = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)((float)30*scale + 0.5f));
			linearLayoutProgressBar.gravity = Gravity.CENTER;
			
			progressBar = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
			progressBar.setProgressDrawable(progress);
			progressBar.setBackground(context.getResources().getDrawable(android.R.drawable.progress_horizontal));
			progressBar.setProgress(0);
			// With a max of 100, SetProgress values act as percentages; ProgressBar clamps any
			// value outside 0–100.
			progressBar.setMax(100);
			
			linearLayout.addView(progressBar, linearLayoutProgressBar);
			
			LinearLayout.LayoutParams linearLayoutText = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			linearLayoutText.gravity = Gravity.CENTER;
			
			TextView textView = new TextView(context);
			textView.setLayoutParams(linearLayoutText);
			textView.setText("Uploading Images");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
			
			linearLayout.addView(textView);
			
			dialog.setContentView(relative_layout_base);
			
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			loadingUploadDialog = this;	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void StartLoading(Activity context) {
		
		// An instance is built only when the reference is null.
		if(loadingUploadDialog == null) 
			loadingUploadDialog = new LoadingUploadDialog(context);	
		
		try{
			// Setting the owner on every call means a reused instance reports the latest activity
			// to StopLoading.
			loadingUploadDialog.dialog.setOwnerActivity(context);
			if(!context.isFinishing()) {
				loadingUploadDialog.dialog.show();
			}
		} catch(Exception e){
			// Only the reference is dropped here, without calling dismiss(), and the next
			// StartLoading builds a new dialog.
			loadingUploadDialog = null;
		}
	}
	
	public static void SetProgress(int progress) {
		
		if(loadingUploadDialog == null) return;
		
		try{
			loadingUploadDialog.progressBar.setProgress(progress);
		} catch(Exception e){
			// Once the update fails, the instance is cleared, so further SetProgress calls return
			// early until StartLoading runs again.
			loadingUploadDialog = null;
		}
	}
	
	public static void StopLoading() {
		
		try {
			if(loadingUploadDialog != null) {	
				
				Activity context  = loadingUploadDialog.dialog.getOwnerActivity();
				
				if(context != null)
					if(!context.isFinishing()) {
						loadingUploadDialog.dialog.dismiss();
					}
					// This runs whenever an instance exists, because it belongs to the outer null
					// check only. A null or finishing owner skips dismiss() but still clears the
					// field.
					loadingUploadDialog = null;
			}  
		}  catch(NullPointerException e) {
			// A NullPointerException, for example from a dialog field left null by a failed
			// constructor, only clears the instance.
			loadingUploadDialog = null;
		}
	}
}
