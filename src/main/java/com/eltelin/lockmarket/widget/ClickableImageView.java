/*
 * An image view whose picture, tag and bound state come from a theme click element. On a click it
 * tells its IndexListener to switch to index 7, then passes a map holding one fixed package entry,
 * with the name "reader", to a_2.a.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.a_2;
import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.util.ThemeHelper;

import java.util.HashMap;

public final class ClickableImageView extends ImageView {
	
    private Resources resources;
    private String resourceKey;
    private LockerConfig.ClickElement config;
    private boolean visible;
    private String tag;
    private IndexListener listener;

    /**
     * Returns what ThemeHelper.bindElement reported in the constructor. Nothing else in this class
     * writes visible, so the value does not change afterwards.
     */
    public final boolean isLoaded() {
        return visible;
    }
    
    public final void setListener(IndexListener listener) {
        this.listener = listener;
    }
    
    public ClickableImageView(Context context, LockerConfig.ClickElement config, Resources resources, String key) {
        super(context);
        this.tag = "";
        this.listener = null;
        this.resourceKey = key;
        this.resources = resources;
        this.config = config;
        visible = ThemeHelper.bindElement(this, config);
        // The drawable is looked up twice by name. When the lookup gives null, the view is left
        // without an image.
        if (ThemeHelper.getDrawableByName(resources, this.resourceKey, this.config.image) != null)
            setImageDrawable(ThemeHelper.getDrawableByName(resources, this.resourceKey, this.config.image));
        this.tag = this.config.tag;
        setOnClickListener(new ClickableImageView.ClickHandler());
    }
    
    final class ClickHandler implements android.view.View.OnClickListener {

        public void onClick(View view) {
            String s = (new StringBuilder()).append("tag: ").append(tag).append("click_class: ").append(config.clickClass).append("click_package: ").
			append(config.clickPackage).toString();
            // setListener must be called before the first click, because listener is used here
            // without a null check.
            listener.onIndexChanged(7);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("package", "com.eltelin.unlock.babaqunaer.independent");
            a_2.a(getContext(), "reader", map);
        }
    }
	
}
