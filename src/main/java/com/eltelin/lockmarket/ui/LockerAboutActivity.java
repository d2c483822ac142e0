/*
 * Shows a static about screen: an image scaled to the screen width and a contact text whose links
 * respond to taps. The scaled bitmap stays in a field so onDestroy can recycle it, and the
 * analytics session follows onResume and onPause.
 */
package com.eltelin.lockmarket.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.eltelin.lockmarket.util.BitmapUtils;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.unlock.babaqunaer.independent.R;

public class LockerAboutActivity extends Activity {
	private Bitmap mAboutBitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.locker_about);
		ImageView aboutImage = (ImageView) findViewById(R.id.about_image);
		mAboutBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.about_image);
		// scale the image to the screen width minus a 30dp margin
		float scale = (getResources().getDisplayMetrics().widthPixels - ThemeHelper.dpToPx(this, 30.0F)) / mAboutBitmap.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Replaces the decoded bitmap with the scaled copy. Both axes use the same factor, so the
		// aspect ratio is kept.
		mAboutBitmap = Bitmap.createBitmap(mAboutBitmap, 0, 0, mAboutBitmap.getWidth(), mAboutBitmap.getHeight(), matrix, true);
		aboutImage.setImageBitmap(mAboutBitmap);
		((TextView) findViewById(R.id.about_contact)).setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Any view wired to this handler just closes the screen.
	 */
	public void doClick(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the scaled bitmap that the image view was showing.
		BitmapUtils.recycleBitmap(mAboutBitmap);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
