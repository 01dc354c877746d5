/*
 * Builds the loading dialog through createDialog, which puts the layout in place. loadingImageView
 * spins only while the dialog is showing: onStart starts the animation and onStop clears it.
 */
package cn.syveza.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.syveza.winnerc.R;

/**
 * Loading dialog shown while a request runs: layout customprogressdialog, whose
 * loadingImageView turns (anim zhuanjindu) while the dialog is up.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Use this rather than the constructor alone, because onStart looks up loadingImageView from
	 * the layout set here.
	 */
	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	protected void onStart() {
		super.onStart();
		ImageView imageView = (ImageView) findViewById(R.id.loadingImageView);
		imageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.zhuanjindu));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing here stops the spin while the dialog is hidden; the next show starts it again.
		findViewById(R.id.loadingImageView).clearAnimation();
	}
}
