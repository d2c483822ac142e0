/*
 * Renders a themed text label whose strings, drawables and colors come from skin resources. The
 * constructor binds the config and, only when that succeeds, sets the compound drawables, color,
 * size, visibility and text. Text comes from the skin string named by config.text, or from
 * config.format with %-placeholders filled from the battery level or ThemeHelper counters.
 * setBatteryLevel, onRefresh, onSelect and onFinish each re-run the visibility and text steps.
 * During a drag, onSelect hides labels whose action differs from ButtonWidget.SideMenuLabels.
 */
package com.eltelin.lockmarket.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.ItemChangeListener;
import com.eltelin.lockmarket.drag.LockStateListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.util.ExpressionEvaluator;
import com.eltelin.lockmarket.util.ThemeHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本标签类
 */
@SuppressLint("ViewConstructor")
public final class PlaceholderTextView extends TextView implements ItemChangeListener.SelectionListener, RefreshListener {
	/**
	 * Last skin format string looked up for config.format. It is the input to formatText.
	 */
	private String batteryText;
	private int batteryLevel;
	/**
	 * Starts at 1 so a battery placeholder before any setBatteryLevel call gives 0 * 100 / 1 = 0.
	 */
	private int batteryMax = 1;
    /**
     * Only setVisible changes this. applyVisibility turns it into VISIBLE or INVISIBLE.
     */
    private boolean visible = true;
    private String skinPath;
    private Resources resources;
    private Context context;
    private Drawable leftDrawable,topDrawable,rightDrawable,bottomDrawable;
    protected LockerConfig.TextElement config; //!< 控件的配置信息
    protected boolean bound; //!< 标记数据绑定是否成功

    public PlaceholderTextView(Context context, LockerConfig.TextElement mData, Resources resources, String skinPath) {
        super(context);
        this.context = context;
        this.skinPath = skinPath;
        this.resources = resources;

        config = mData;
        // Tag, drawables, colors and text are applied only when binding succeeds. isLoaded reports
        // the result.
        bound = ThemeHelper.bindElement(this, mData);
        if (bound) {
            if (config.tag != null) {
                setTag(config.tag);
            }
            // setCompoundDrawables draws with the bounds already on each drawable, so each is
            // given its own minimum width and height.
            if(config.drawableLeft != null ){
            	leftDrawable = ThemeHelper.getDrawableByName(this.resources, this.skinPath,config.drawableLeft);
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            }
            if(config.drawableTop != null ){
            	topDrawable = ThemeHelper.getDrawableByName(this.resources, this.skinPath,config.drawableTop);
                topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            }
            if(config.drawableRight != null ){
            	rightDrawable = ThemeHelper.getDrawableByName(this.resources, this.skinPath,config.drawableRight);
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            }
            if(config.drawableBottom != null ){
            	bottomDrawable = ThemeHelper.getDrawableByName(this.resources, this.skinPath,config.drawableBottom);
                bottomDrawable.setBounds(0, 0, bottomDrawable.getMinimumWidth(), bottomDrawable.getMinimumHeight());
            }
            // Sides whose name is null get no drawable.
            setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
            
            setCompoundDrawablePadding(config.drawablePadding);
            setTextColor(mData.color);
            // The unit argument is overridden below, so the size is in DIP either way.
            setTextSize(TypedValue.COMPLEX_UNIT_DIP,mData.size);
            // Visibility runs before text because applyText can hide the view when alpha is 0, and
            // the reverse order would show it again.
            applyVisibility();
            applyText();
        }
    }

    /**
     * Forces the label visible and stores the raw level. For example, level 45 with max 50 gives
     * 45 * 100 / 50 = 90, and integer division truncates, so 1 of 3 gives 33.
     */
    public final void setBatteryLevel(int level,int max) {
        setVisible(true);
        batteryLevel = level;
        batteryMax = max;
        // 仅当#battery_level配置在valueKey时作动态绑定
        if(config.format!=null && config.paras!=null){
        	if(config.paras!=null && config.paras.equalsIgnoreCase("#battery_level")){
        		// The format string is fetched from the skin again on each call before
        		// substitution.
        		batteryText = ThemeHelper.getStringByName(resources, skinPath, config.format);
        		setText(formatText(batteryText));
        	}
        }
    }
    /**
     * Stores the flag and applies it together with the configured background.
     */
    public final void setVisible(boolean isVisible) {
        visible = isVisible;
        applyVisibility();
    }

    /**
     * Reloads the background drawable from the skin on every call when one is configured.
     */
    private void applyVisibility() {
        if (visible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
        }
        if(config.background!=null){
        	setBackgroundCompat(ThemeHelper.getDrawableByName(resources,
    				skinPath, config.background));
        }
    }

    /**
     * Reapplies alpha, shadow and text from config. It is safe to call repeatedly because every
     * value is looked up again from the skin.
     */
    private void applyText(){
    	if (config.alpha != null) {
    		String role = ExpressionEvaluator.evaluateExpression(config.alpha);
			int alpha = Integer.parseInt(role);
			// API 10 and below has no View.setAlpha, so a zero alpha is shown as a fully
			// transparent text color instead.
			if(Build.VERSION.SDK_INT<=10){
				if(alpha == 0){
					setTextColor(Color.alpha(alpha));
	    			setVisibility(View.INVISIBLE);
				} else {
					setTextColor(config.color);
				}
			} else {
				if(alpha == 0){
					setBackgroundCompat(null);		// 去掉背景
		    		setVisibility(View.INVISIBLE);	// 并隐藏显示
				}
				// The int widens to View.setAlpha's float, so 0 is transparent and 1 is opaque.
				setAlpha(alpha);
			}
    	}
    	String debugMessage = "----------------------------mData.isShadow="+config.isShadow;
    	// Only the string "true", ignoring case, turns on the black shadow.
    	if("true".equalsIgnoreCase(config.isShadow)){
	    	setShadowLayer(2.5f, 0, 0, Color.BLACK);
    	}
    	// config.text wins over config.format. A text name whose skin string is empty leaves the
    	// current text unchanged.
    	if(!TextUtils.isEmpty(config.text)){
    		String text = ThemeHelper.getStringByName(resources, skinPath, config.text);
		    if (!TextUtils.isEmpty(text)) {
		    	setText(text);
		    }
    	} else if(!TextUtils.isEmpty(config.format)){
    		batteryText = ThemeHelper.getStringByName(resources, skinPath, config.format);
    		// When pressed is set and selectedIndex is 1, the formatted text is still set but made
    		// invisible.
    		if(!TextUtils.isEmpty(config.pressed) && ThemeHelper.selectedIndex==1){
    			if(Build.VERSION.SDK_INT<=10){
    				setTextColor(Color.alpha(0));	// 隐藏文字
    			} else {
    				setAlpha(0);
    			}
    		}
    		setText(formatText(batteryText));
    	}
    }
    
    /**
     * Always uses DIP, whatever unit the caller passes, so a size given in SP is treated as DIP.
     */
    @Override
    public final void setTextSize(int unit, float size){
    	super.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }
    
    public final boolean isLoaded() {
        return bound;
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    
    /**
     * When both action and SideMenuLabels are non-empty and differ ignoring case, the label loses
     * its background and becomes transparent. Otherwise the text is reapplied. Dragging then
     * forces it visible and NotDragging hides it.
     */
    @Override
    public final void onSelect(LockStateListener source) {
		if (config != null) {
			applyVisibility();
			if(!TextUtils.isEmpty(config.action) && !TextUtils.isEmpty(ButtonWidget.SideMenuLabels) &&
				!config.action.equalsIgnoreCase(ButtonWidget.SideMenuLabels)){
				setBackgroundCompat(null);
			    if(Build.VERSION.SDK_INT<=10){
			    	setTextColor(Color.alpha(0));	// 隐藏文字
				} else {
					setAlpha(0);
				}
			} else {
				applyText();
			}
			if (ThemeHelper.matchesState(config, "Dragging")) {
				setVisibility(View.VISIBLE);
			} else if (ThemeHelper.matchesState(config, "NotDragging")) {
				setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Re-running visibility and text undoes onSelect's hiding. The state overrides are the reverse
	 * of onSelect's.
	 */
	@Override
	public final void onFinish() {
		if (config != null) {
			applyVisibility();
			applyText();
			if (ThemeHelper.matchesState(config, "Dragging")) {
				setVisibility(View.INVISIBLE);
			} else if (ThemeHelper.matchesState(config, "NotDragging")) {
				setVisibility(View.VISIBLE);
			}
		}
	}

    /**
     * Returns null for null input. Otherwise each match is replaced by formatPlaceholder's value,
     * or kept literally when that value is null.
     */
    private String formatText(String text) {
        if (text != null) {
            StringBuffer sb = new StringBuffer();

            // Matches '%' plus any one non-whitespace character. For example, "Battery %d%%" with
            // paras "#battery_level", level 80 and max 100 becomes "Battery 80%".
            Pattern p = Pattern.compile("%[^\\s]");
            Matcher m = p.matcher(text);

            while (m.find()) {
                String value = formatPlaceholder(m.group());
                m.appendReplacement(sb, value == null ? Matcher.quoteReplacement(m.group()) : value);
            }
            m.appendTail(sb);

            return sb.toString();
        }
        return null;
    }

    /**
     * %d is first replaced by config.paras, so paras names the value source. Only %% and the three
     * keys below produce output, and anything else, including a null paras, returns null.
     */
    private String formatPlaceholder(String placeholder) {
        // replace %d with valueKey
        if ("%d".equalsIgnoreCase(placeholder)) {
            placeholder = config.paras;
        }

        String output = null;
        if ("%%".equalsIgnoreCase(placeholder))
    	{
    		output = "%";
    	}
    	else if ("#battery_level".equalsIgnoreCase(placeholder))
    	{
    		// Percentage of max by integer arithmetic, as traced in setBatteryLevel.
    		output = String.valueOf(batteryLevel*100/batteryMax);
    	}
    	else if ("#call_missed_count".equalsIgnoreCase(placeholder))
    	{
    		// This key outputs ThemeHelper.currentPage, and the next one outputs
    		// ThemeHelper.pageCount.
    		output = String.valueOf(ThemeHelper.currentPage);
    	}
    	else if ("#sms_unread_count".equalsIgnoreCase(placeholder))
    	{
    		output = String.valueOf(ThemeHelper.pageCount);
    	}
        return output;
    }

	/**
	 * View.setBackground exists from API 16. Older versions use setBackgroundDrawable.
	 */
	@SuppressWarnings("deprecation")
	private void setBackgroundCompat(Drawable drawable) {
        int sdkversion = Build.VERSION.SDK_INT;
        if (sdkversion >= 16)
            setBackground(drawable);
        else
            setBackgroundDrawable(drawable);
	}

	/**
	 * Re-reads visibility, background and text from the skin and config.
	 */
	@Override
	public final void onRefresh() {
		applyVisibility();
		applyText();
	}
}
