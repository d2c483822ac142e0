/*
 * Draws a lock screen over a pager of five wallpapers and turns a drag of the unlock button into a
 * result code for an IndexListener. The constructor inflates the layout, loads each wallpaper from
 * a file or a theme drawable, and opens the pager on a random page. A press on the unlock button
 * is intercepted, and the touch handler then moves the window, button, pager and added views as
 * the finger moves. On release, an upward drag over the SMS, phone or camera column, or a downward
 * drag past half the remaining height, reports a code; any other release animates everything back.
 * Button rectangles and the rest offset are read on the first touch, and setDragListener must be
 * called before a drag ends with a result.
 */
package com.eltelin.lockmarket.widget.draglayer;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.util.AppUtils;
import com.eltelin.lockmarket.util.BitmapUtils;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.unlock.babaqunaer.independent.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SharpDragLayer extends BaseDragLayer {

	/**
	 * Codes passed to dragListener.onIndexChanged; resultNone is never passed and means the views
	 * animate back instead.
	 */
	private final int resultUnlock = 0;
	private final int resultPhone = 1;
	private final int resultSms = 2;
	private final int resultCamera = 4;
	private final int resultNone = 5;

	/**
	 * 开始拖动
	 */
	private boolean dragging2 = false;

	/**
	 * 布局的高度
	 */
	private int layoutHeight = 0;

	/**
	 * Kept so onDetachedFromWindow can recycle them; a null entry makes its page use a theme
	 * drawable instead.
	 */
	private Bitmap wallpaperBitmap0 = null;
	private Bitmap wallpaperBitmap1 = null;
	private Bitmap wallpaperBitmap2 = null;
	private Bitmap wallpaperBitmap3 = null;
	private Bitmap wallpaperBitmap4 = null;

	/**
	 * 窗口向下移动的距离
	 */
	private int windowTranslate = 0;

	/**
	 * Which icon column the finger is over during an upward drag, kept so the vibration fires only
	 * when the column changes.
	 */
	private enum Target { NONE, SMS, PHONE, CAMERA; }
	private Target currentTarget = Target.NONE;

	private Context context4 = null;
	private ViewPager viewPager = null;
	private List<View> wallpaperViews = new ArrayList<View>();
	private ImageView unlockButton = null;
	private LinearLayout windowMove = null;
	private ImageView bottomBg = null;
	private ImageView smsButton = null;
	private ImageView phoneButton = null;
	private ImageView cameraButton = null;
	private ImageView smsHighlight = null;
	private ImageView phoneHighlight = null;
	private ImageView cameraHighlight = null;
	private RelativeLayout windowBg = null;

	private IndexListener dragListener = null;
	/**
	 * Views supplied by the host that follow the downward drag and animate back with the window.
	 */
	private List<View> extraViews = new ArrayList<View>();

	/**
	 * Global rectangles read once on the first touch and never refreshed, so later layout changes
	 * are not seen by the hit tests.
	 */
	private Rect unlockButtonRect, smsRect, phoneRect, cameraRect;

	private boolean firstTouch = true;

	/**
	 * 按下时的触摸位置
	 */
	private int startX, startY;

	/**
	 * Ignores attrs and passes null for both the theme resources and the package name.
	 */
	public SharpDragLayer(Context context, AttributeSet attrs) {
		this(context, null, null);
	}

	/**
	 * Theme drawables are looked up by name in the given resources and package; the three
	 * highlight images start invisible.
	 */
	public SharpDragLayer(Context context, Resources resources, String packageName) {
		super(context);

		context4 = context;

		LayoutInflater.from(context).inflate(R.layout.sharp_layout, this, true);

		viewPager = (ViewPager) findViewById(R.id.viewpaper);

		// 加载壁纸

		wallpaperBitmap0 = ThemeHelper.loadSystemWallpaper("data/data/com.eltelin.unlock.babaqunaer.independent/files/0.jpg");
		View v0 = createWallpaperView(resources, packageName, "wallpaper_1", wallpaperBitmap0);
		wallpaperViews.add(v0);

		wallpaperBitmap1 = ThemeHelper.loadSystemWallpaper("data/data/com.eltelin.unlock.babaqunaer.independent/files/1.jpg");
		View v1 = createWallpaperView(resources, packageName, "wallpaper_2", wallpaperBitmap1);
		wallpaperViews.add(v1);

		wallpaperBitmap2 = ThemeHelper.loadSystemWallpaper("data/data/com.eltelin.unlock.babaqunaer.independent/files/2.jpg");
		View v2 = createWallpaperView(resources, packageName, "wallpaper_3", wallpaperBitmap2);
		wallpaperViews.add(v2);

		wallpaperBitmap3 = ThemeHelper.loadSystemWallpaper("data/data/com.eltelin.unlock.babaqunaer.independent/files/3.jpg");
		View v3 = createWallpaperView(resources, packageName, "wallpaper_4", wallpaperBitmap3);
		wallpaperViews.add(v3);

		wallpaperBitmap4 = ThemeHelper.loadSystemWallpaper("data/data/com.eltelin.unlock.babaqunaer.independent/files/4.jpg");
		View v4 = createWallpaperView(resources, packageName, "wallpaper_5", wallpaperBitmap4);
		wallpaperViews.add(v4);

		viewPager.setAdapter(new MyPagerAdapter(wallpaperViews));
		// Picks a start page from 0 to wallpaperViews.size() - 1, which is 0 to 4 here.
		viewPager.setCurrentItem(new Random().nextInt(wallpaperViews.size()));

		unlockButton = (ImageView) findViewById(R.id.bt_unlock);
		unlockButton.setImageDrawable(ThemeHelper.getDrawableByName(resources, packageName, "bt_unlock"));

		windowMove = (LinearLayout) findViewById(R.id.window_move);
		windowMove.setBackgroundDrawable(ThemeHelper.getDrawableByName(resources, packageName, "window_bg"));

		((ImageView) findViewById(R.id.window_top)).setBackgroundDrawable(ThemeHelper.getDrawableByName(resources, packageName, "window_top"));

		bottomBg = (ImageView) findViewById(R.id.buttombg);
		bottomBg.setBackgroundDrawable(ThemeHelper.getDrawableByName(resources, packageName, "bottom_bg"));

		windowBg = (RelativeLayout) findViewById(R.id.windowbg);

		smsButton = (ImageView) findViewById(R.id.unlock_sms);
		smsButton.setBackgroundDrawable(ThemeHelper.getDrawableByName(resources, packageName, "unlock_sms_n"));
		phoneButton = (ImageView) findViewById(R.id.unlock_phone);
		phoneButton.setBackgroundDrawable(ThemeHelper.getDrawableByName(resources, packageName, "unlock_phone_n"));
		cameraButton = (ImageView) findViewById(R.id.unlock_camera);
		cameraButton.setBackgroundDrawable(ThemeHelper.getDrawableByName(resources, packageName, "unlock_camera_n"));

		smsHighlight = (ImageView) findViewById(R.id.unlock_sms_top);
		smsHighlight.setBackgroundDrawable(ThemeHelper.getDrawableByName(resources, packageName, "unlock_sms_t"));
		phoneHighlight = (ImageView) findViewById(R.id.unlock_phone_top);
		phoneHighlight.setBackgroundDrawable(ThemeHelper.getDrawableByName(resources, packageName, "unlock_phone_t"));
		cameraHighlight = (ImageView) findViewById(R.id.unlock_camera_top);
		cameraHighlight.setBackgroundDrawable(ThemeHelper.getDrawableByName(resources, packageName, "unlock_camera_t"));

		smsHighlight.setVisibility(View.INVISIBLE);
		phoneHighlight.setVisibility(View.INVISIBLE);
		cameraHighlight.setVisibility(View.INVISIBLE);
	}

	/**
	 * With a null bitmap the view gets match-parent layout params (-1) and the named theme
	 * drawable as background; otherwise the bitmap is shown center-cropped.
	 */
	private View createWallpaperView(Resources resources, String packageName, String drawableName, Bitmap bitmap) {
		ImageView v = new ImageView(context4);
		if (bitmap == null) {
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(-1, -1);
			v.setLayoutParams(p);

			v.setBackgroundDrawable(ThemeHelper.getDrawableByName(resources, packageName, drawableName));
		} else {
			v.setImageBitmap(bitmap);
			v.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}

		return v;
	}

	/**
	 * Serves the prebuilt views without recreating them: instantiateItem adds the view at index 0
	 * and returns that same view, destroyItem removes it, and no pager state is saved.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		public List<View> views;

		public MyPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View ketView, Object obj) {
			// Identity test works because instantiateItem returns the page view itself as its key.
			return ketView == obj;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the five wallpaper bitmaps once the layer leaves the window.
		BitmapUtils.recycleBitmap(wallpaperBitmap0);
		BitmapUtils.recycleBitmap(wallpaperBitmap1);
		BitmapUtils.recycleBitmap(wallpaperBitmap2);
		BitmapUtils.recycleBitmap(wallpaperBitmap3);
		BitmapUtils.recycleBitmap(wallpaperBitmap4);
	}

	/**
	 * A press on the unlock button starts this layer's gesture; the wallpaper pager under the
	 * button would take it otherwise. Other presses stay with the pager.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Event coordinates are local to this layer while the rectangle is global, so the hit
		// matches the button only when the layer's origin coincides with the global origin.
		Rect button = new Rect();
		return event.getAction() == MotionEvent.ACTION_DOWN && unlockButton.getGlobalVisibleRect(button)
				&& button.contains((int) event.getX(), (int) event.getY()) || super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int x = (int) event.getX();
		int y = (int) event.getY();

		// Rectangles and sizes are read here, after layout, because they are not known in the
		// constructor.
		if (firstTouch) {
			unlockButtonRect = new Rect();
			unlockButton.getGlobalVisibleRect(unlockButtonRect);

			smsRect = new Rect();
			smsButton.getGlobalVisibleRect(smsRect);

			phoneRect = new Rect();
			phoneButton.getGlobalVisibleRect(phoneRect);

			cameraRect = new Rect();
			cameraButton.getGlobalVisibleRect(cameraRect);

			Resources r = context4.getResources();
			windowTranslate = r.getDimensionPixelSize(R.dimen.window_translate);

			layoutHeight = getHeight();
			firstTouch = false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press outside the button never starts a drag, so later MOVE and UP events only
				// reach super.
				if (unlockButtonRect.contains(x, y)) {
					dragging2 = true;
					startX = x;
					startY = y;
					currentTarget = Target.NONE;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging2) {
					int result = resultNone;
					// Upward release: with windowTranslate 200 and startY 900, y 650 gives 650 +
					// 200 - 900 = -50, so the finger has risen at least windowTranslate and a
					// column is tested.
					if (startY - y > 5) { // 上滑
						int windowNewY = y + (windowTranslate - startY);
						if (windowNewY > 0) {
							result = resultNone;
						} else {
							// Columns are tried SMS, phone, camera; x must lie strictly inside a
							// rectangle's left and right edges.
							if (inHorizontalRange(smsRect, x)) {
								result = resultSms;
							} else if (inHorizontalRange(phoneRect, x)) {
								result = resultPhone;
							} else if (inHorizontalRange(cameraRect, x)) {
								result = resultCamera;
							} else {
								result = resultNone;
							}
						}
					} else if (startY - y < -15) { // 下滑
						float p = (y - startY) / (float) (layoutHeight - startY);
						if (p > 0.5) {
							result = resultUnlock;
						} else {
							result = resultNone;
						}
					} else {
						result = resultNone;
					}

					// A result is reported only on ACTION_UP; CANCEL always animates back.
					if (result != resultNone && event.getAction() == MotionEvent.ACTION_UP) {
						dragListener.onIndexChanged(result);
					} else {
						// Over 300 ms, windowMove and the button return to windowTranslate and
						// every other view to 0; the added views are animated separately by
						// resolveBackground.
						ObjectAnimator o1 = ObjectAnimator.ofFloat(windowBg, "translationY", windowBg.getTranslationY(), 0f);
						ObjectAnimator o2 = ObjectAnimator.ofFloat(windowMove, "translationY", windowMove.getTranslationY(), windowTranslate);
						ObjectAnimator o3 = ObjectAnimator.ofFloat(bottomBg, "translationY", bottomBg.getTranslationY(), 0);
						ObjectAnimator o4 = ObjectAnimator.ofFloat(viewPager, "translationY", viewPager.getTranslationY(), 0);
						ObjectAnimator o5 = ObjectAnimator.ofFloat(unlockButton, "translationY", unlockButton.getTranslationY(), windowTranslate);
						ObjectAnimator o6 = ObjectAnimator.ofFloat(unlockButton, "translationX", unlockButton.getTranslationX(), 0);

						AnimatorSet animSet = new AnimatorSet();
						animSet.setDuration(300);
						animSet.playTogether(o1, o2, o3, o4, o5, o6);
						animSet.start();

						resolveBackground();
					}
				}
				// Reset on every UP or CANCEL, whether or not a drag was active.
				dragging2 = false;
				startX = 0;
				startY = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragging2) {
					if (startY - y > 5) { // 上滑
						int windowNewY = y + (windowTranslate - startY);
						// Clamps at 0 so the window stops at its top edge instead of passing it.
						if (windowNewY < 0) {
							windowNewY = 0;
						}
						moveUnlockButton(x - startX, windowNewY);
						windowMove.setTranslationY(windowNewY);
						windowBg.setTranslationY(0);
						bottomBg.setTranslationY(0);
						viewPager.setTranslationY(0);
						setAllTranslationY(0);

						hideHighlights();

						Target target = Target.NONE;
						// Shows one highlight at a time; hideHighlights above cleared the previous
						// one.
						if (inHorizontalRange(smsRect, x)) {
							smsHighlight.setVisibility(View.VISIBLE);
							target = Target.SMS;
						} else if (inHorizontalRange(phoneRect, x)) {
							phoneHighlight.setVisibility(View.VISIBLE);
							target = Target.PHONE;
						} else if (inHorizontalRange(cameraRect, x)) {
							cameraHighlight.setVisibility(View.VISIBLE);
							target = Target.CAMERA;
						} else {
							// Setting NONE here makes the check below see no change, so leaving a
							// column never vibrates.
							currentTarget = Target.NONE;
						}

						// Vibrates for 100 only when entering a different non-NONE column, not on
						// every move inside one.
						if (currentTarget != target) {
							currentTarget = target;
							if (currentTarget != Target.NONE) {
								AppUtils.vibrate2(context4, 100);
							}
						}
					} else if (startY - y < -5) { // 下滑
						// Downward progress p scales the shift: with p 0.5 and bottomBg height
						// 300, window, button, bottom bar and added views move down 150 while the
						// pager moves up by half its own height.
						float p = (y - startY) / (float) (layoutHeight - startY);
						float deltaY = p * bottomBg.getHeight();

						windowMove.setTranslationY(windowTranslate);
						windowBg.setTranslationY(deltaY);
						moveUnlockButton(x - startX, windowTranslate + deltaY);
						bottomBg.setTranslationY(deltaY);
						viewPager.setTranslationY(-p * viewPager.getHeight());
						setAllTranslationY(deltaY);

						hideHighlights();
					} else { // 静止
						int windowNewY = y + (windowTranslate - startY);
						if (windowNewY > windowTranslate) {
							windowNewY = windowTranslate;
						}

						moveUnlockButton(x - startX, windowNewY);
						windowMove.setTranslationY(windowNewY);
						windowBg.setTranslationY(0);
						bottomBg.setTranslationY(0);
						viewPager.setTranslationY(0);
						setAllTranslationY(0);

						hideHighlights();
					}
				}
				break;
		}

		// Returns true after super so this layer keeps receiving the rest of the gesture.
		super.onTouchEvent(event);

		return true;
	}
	
	/**
	 * Moves every added view by the same offset as the bottom bar during a drag.
	 */
	private void setAllTranslationY(float y) {
		for (View v : extraViews) {
			v.setTranslationY(y);
		}
	}

	/**
	 * Each added view animates back to 0 over 300 ms, matching the main reset animation.
	 */
	private void resolveBackground() {
		for (View v : extraViews) {
			ObjectAnimator o = ObjectAnimator.ofFloat(v, "translationY", v.getTranslationY(), 0);
			o.setDuration(300);
			o.start();
		}
	}

	/**
	 * Horizontal offset is the raw finger distance from the press; vertical offset is absolute,
	 * not relative to the press.
	 */
	private void moveUnlockButton(int xx, float yy) {
		unlockButton.setTranslationX(xx);
		unlockButton.setTranslationY(yy);
	}

	/**
	 * Checks only x against the rectangle's left and right, so height above or below the icon does
	 * not matter.
	 */
	private static boolean inHorizontalRange(Rect r, int x) {
		return r.left < x && r.right > x;
	}

	private void hideHighlights() {
		smsHighlight.setVisibility(View.INVISIBLE);
		phoneHighlight.setVisibility(View.INVISIBLE);
		cameraHighlight.setVisibility(View.INVISIBLE);
	}

	/**
	 * Must be set before any drag ends with a result, because release calls it without a null
	 * check.
	 */
	public final void setDragListener(IndexListener dragListener) {
		this.dragListener = dragListener;
	}

	/**
	 * The added view follows later drags; the list is never cleared.
	 */
	public final void addExtraView(View v) {
		extraViews.add(v);
	}
}
