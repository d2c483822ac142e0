/*
 * Shows the current time as a row of skin images, one per character of "HH:mm" or "hh:mm", plus an
 * AM/PM marker drawn as an image or as text. The constructor binds the config through
 * ThemeHelper.bindElement and builds child views and draws the time only when that binding
 * succeeds. While the view is attached, a broadcast receiver for the minute tick, time changes and
 * timezone changes calls updateTime again. onSelect and onFinish first re-evaluate the
 * alpha-expression visibility, then apply any Dragging/NotDragging state override.
 */
package com.eltelin.lockmarket.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.util.ExpressionEvaluator;
import com.eltelin.lockmarket.util.ThemeHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 大数字时钟
 */
public final class ClockView2 extends LinearLayout implements ItemChangeListener.SelectionListener{

	/**
	 * Reused by updateTime to read AM_PM from the current date, so it is shared state across
	 * updates.
	 */
	private Calendar calendar = Calendar.getInstance();
    private BroadcastReceiver timeReceiver;
	private Context context;
	/**
	 * Holds "AM" or "PM" after a 12-hour update and stays empty until the first one.
	 */
	private String ampm = "";
	
	/**
	 * When binding succeeds, the constructor creates exactly one of ampmText or ampmImage and
	 * leaves the other null. If binding fails, both stay null.
	 */
	private TextView ampmText = null;
	private ImageView ampmImage = null;
	private LockerConfig.ColorElement config; //!< 控件的配置信息
	
	private Drawable amDrawable = null;
	private Drawable pmDrawable = null;
    private Resources resources;
    private String skinPath;
    /**
     * Result of bindElement. It gates child creation, the first draw and receiver registration,
     * and isLoaded reports it.
     */
    private boolean bound;
    
	public ClockView2(Context context, LockerConfig.ColorElement mData, Resources resources, String skinPath) {
		super(context);
		this.context = context;
		config = mData;
		// The tag is applied before binding, so it is set even when binding later fails.
		if (config.tag != null) {
			setTag(config.tag);
		}
		bound = ThemeHelper.bindElement(this, mData);
		if (bound) {
			this.resources = resources;
			this.skinPath = skinPath;
			// Five children because both patterns produce five characters, for example "09:05".
			// updateTime addresses children 0 to 4 by character position, so these must be added
			// before the AM/PM view at index 5.
			for(int i = 0;i < 5;i ++){
				ImageView imageView = new ImageView(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(lp);
				addView(imageView,i);
			}
			// Images are looked up by name as imagePrefix followed by "_am" or "_pm". Both must
			// resolve for the image marker to be used.
			if(amDrawable == null ){
				amDrawable = ThemeHelper.getDrawableByName(resources, skinPath, new StringBuilder().append(mData.imagePrefix).append("_am").toString());
			}
			if(pmDrawable == null ){
				pmDrawable = ThemeHelper.getDrawableByName(resources, skinPath, new StringBuilder().append(mData.imagePrefix).append("_pm").toString());
			}
			// 有上午/下午图片时用图片显示，否则用文字显示
			if(amDrawable != null &&  pmDrawable != null){
				ampmImage = new ImageView(this.context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				// Bottom/right gravity lines the marker up with the bottom edge of the digit
				// images.
				lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				ampmImage.setLayoutParams(lp);
				addView(ampmImage,5);
			} else {
				ampmText= new TextView(this.context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				// TextView.setTextSize(float) uses scaled pixels, so this is 15sp, in the
				// configured text color.
				ampmText.setTextSize(15);
				ampmText.setTextColor(config.color);
				ampmText.setLayoutParams(lp);
				addView(ampmText,5);
			}
			// Draws once right away so the digits show before the first tick arrives.
			updateTime();
		}
		// Runs whether or not binding succeeded, so an unbound clock can still be hidden by its
		// alpha expression.
		applyVisibility();
	}

	/**
	 * Evaluates config.alpha and parses the result with Integer.parseInt, so it must yield an
	 * integer string. 0 clears the background and hides the view, and any other number shows it. A
	 * null alpha leaves visibility untouched.
	 */
	private void applyVisibility() {
    	if (config.alpha != null) {
    		String role = config.alpha;
			int visibility = Integer.parseInt(ExpressionEvaluator.evaluateExpression(role));
			if(visibility == 0){
				setBackgroundDrawable(null);
	    		setVisibility(View.INVISIBLE);
			} else {
				setVisibility(View.VISIBLE);
			}
    	}
    }

	/**
	 * Formats the time, shows or hides the AM/PM marker, then swaps each digit child's image for
	 * the character at its position.
	 */
	public final void updateTime() {
		if (context != null) {
			Date curDate = new Date(System.currentTimeMillis());
			Locale locale = null;
			String tagCode = ThemeHelper.currentLocaleTag();
			
			// Only a locale tag containing "zh-CN" selects Locale.CHINA. Every other tag formats
			// with Locale.US.
			if(tagCode.contains("zh-CN")){
				locale = Locale.CHINA;
			}else{
				locale = Locale.US;
			}
			String mHours = null;
			// The system 24-hour setting is read on every call, so a change to it shows at the
			// next tick.
			if (DateFormat.is24HourFormat(context)) {
				mHours = new SimpleDateFormat("HH:mm",locale).format(curDate);
				if(ampmText!=null){
					ampmText.setVisibility(View.INVISIBLE);
				}
				if(ampmImage!=null){
					ampmImage.setVisibility(View.INVISIBLE);
				}
			} else {
				// The hh pattern gives 01 to 12. For example, 13:07 becomes "01:07" with ampm set
				// to "PM".
				mHours = new SimpleDateFormat("hh:mm",locale).format(curDate);
				calendar.setTime(curDate);
				// Calendar.AM is 0, so any other value means afternoon.
				if(calendar.get(Calendar.AM_PM)==0){
					ampm = "AM";
				}else{
					ampm = "PM";
				}
				if(ampmText!=null){
					ampmText.setVisibility(View.VISIBLE);
					ampmText.setText(ampm);
				}
				if(ampmImage!=null){
					ampmImage.setVisibility(View.VISIBLE);
					if(ampm.equals("AM")){
						ampmImage.setImageDrawable(amDrawable);
					}else if(ampm.equals("PM")){
						ampmImage.setImageDrawable(pmDrawable);
					}
				}
				
			}
			
			// Relies on the five digit children. The constructor calls this only after adding
			// them, and the receiver exists only when bound.
			int strLength = mHours.length();
			ImageView iv;
            for (int i = 0; i < strLength; i++) {
            	iv = (ImageView) getChildAt(i);
            	char c = mHours.charAt(i);
	            // Each digit maps to imagePrefix plus "_" plus the digit, and ':' maps to "_dot".
	            // For example, "10:45" with prefix "clk" loads clk_1, clk_0, clk_dot, clk_4,
	            // clk_5. Drawables are looked up again on every update.
	            switch (c) {
	            case '0':
	            	iv.setImageDrawable(ThemeHelper.getDrawableByName(resources, skinPath, new StringBuilder().append(config.imagePrefix).append("_0").toString()));
	                break;
	            case '1':
	            	iv.setImageDrawable(ThemeHelper.getDrawableByName(resources, skinPath, new StringBuilder().append(config.imagePrefix).append("_1").toString()));
	                break;
	            case '2':
	            	iv.setImageDrawable(ThemeHelper.getDrawableByName(resources, skinPath, new StringBuilder().append(config.imagePrefix).append("_2").toString()));
	                break;
	            case '3':
	            	iv.setImageDrawable(ThemeHelper.getDrawableByName(resources, skinPath, new StringBuilder().append(config.imagePrefix).append("_3").toString()));
	                break;
	            case '4':
	            	iv.setImageDrawable(ThemeHelper.getDrawableByName(resources, skinPath, new StringBuilder().append(config.imagePrefix).append("_4").toString()));
	                break;
	            case '5':
	            	iv.setImageDrawable(ThemeHelper.getDrawableByName(resources, skinPath, new StringBuilder().append(config.imagePrefix).append("_5").toString()));
	                break;
	            case '6':
	            	iv.setImageDrawable(ThemeHelper.getDrawableByName(resources, skinPath, new StringBuilder().append(config.imagePrefix).append("_6").toString()));
	                break;
	            case '7':
	            	iv.setImageDrawable(ThemeHelper.getDrawableByName(resources, skinPath, new StringBuilder().append(config.imagePrefix).append("_7").toString()));
	                break;
	            case '8':
	            	iv.setImageDrawable(ThemeHelper.getDrawableByName(resources, skinPath, new StringBuilder().append(config.imagePrefix).append("_8").toString()));
	                break;
	            case '9':
	            	iv.setImageDrawable(ThemeHelper.getDrawableByName(resources, skinPath, new StringBuilder().append(config.imagePrefix).append("_9").toString()));
	                break;
	            case ':':
	            	iv.setImageDrawable(ThemeHelper.getDrawableByName(resources, skinPath, new StringBuilder().append(config.imagePrefix).append("_dot").toString()));
	                break;
	            default:
	                break;
	            }
			}
		}
	}

    public final boolean isLoaded() {
        return bound;
    }

	/**
	 * Registers for the minute tick plus time and timezone changes so the display follows the
	 * system clock.
	 */
	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (bound) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			// Creates and registers the receiver at most once per attachment. onDetachedFromWindow
			// unregisters it and nulls it out.
			if (timeReceiver == null) {
				timeReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						updateTime();
					}
				};
				getContext().registerReceiver(timeReceiver, filter);
			}
		}
	}

	@Override
	protected final void onDetachedFromWindow() {
		if (timeReceiver != null) {
			getContext().unregisterReceiver(timeReceiver);
		}
		// Clearing the field lets a later attach register a fresh receiver.
		timeReceiver = null;
		super.onDetachedFromWindow();
	}

	/**
	 * Visibility from the expression comes first. A Dragging state then forces the view visible
	 * and NotDragging hides it, the reverse of onFinish.
	 */
	@Override
	public final void onSelect(LockStateListener source) {
		if (config != null) {
			applyVisibility();
			if (ThemeHelper.matchesState(config, "Dragging")) {
				setVisibility(View.VISIBLE);
			} else if (ThemeHelper.matchesState(config, "NotDragging")) {
				setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Restores the expression visibility, then shows NotDragging elements and hides Dragging ones
	 * once the drag ends.
	 */
	@Override
	public final void onFinish() {
		if (config != null) {
			applyVisibility();
			if (ThemeHelper.matchesState(config, "Dragging")) {
				setVisibility(View.INVISIBLE);
			} else if (ThemeHelper.matchesState(config, "NotDragging")) {
				setVisibility(View.VISIBLE);
			}
		}
	}
}
