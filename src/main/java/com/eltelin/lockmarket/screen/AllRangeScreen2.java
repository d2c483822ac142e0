/*
 * Builds a full-screen lock screen on a SlideFullScreenDragLayer. The constructor calls
 * buildChildren once, and it walks the config's elements in order, turning each one into a view or
 * a wallpaper on that layer. Views that load are added to the layer, and some are also registered
 * as drag listeners, kept in the inherited elements or dynamicWidgets lists, or stored in single
 * inherited fields. Pinwheel-tagged action views, the TudingElement click view and the index
 * listener are handed to the layer so it can drive them. A weather view, when configured, is
 * signalled through its handler after attach and after detach.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.config.LockerConfig.ActionElement;
import com.eltelin.lockmarket.config.LockerConfig.BaseElement;
import com.eltelin.lockmarket.config.LockerConfig.ClickElement;
import com.eltelin.lockmarket.config.LockerConfig.ColorElement;
import com.eltelin.lockmarket.config.LockerConfig.CountElement;
import com.eltelin.lockmarket.config.LockerConfig.ElementGroup;
import com.eltelin.lockmarket.config.LockerConfig.ImageElement;
import com.eltelin.lockmarket.config.element.ModeElement;
import com.eltelin.lockmarket.config.LockerConfig.ParticleElement;
import com.eltelin.lockmarket.config.LockerConfig.SimpleTextElement;
import com.eltelin.lockmarket.config.LockerConfig.SrcTextElement;
import com.eltelin.lockmarket.config.LockerConfig.StateGroupElement;
import com.eltelin.lockmarket.config.LockerConfig.TextElement;
import com.eltelin.lockmarket.config.LockerConfig.TextAnimElement;
import com.eltelin.lockmarket.config.LockerConfig.TudingElement;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.weather.WeatherView;
import com.eltelin.lockmarket.widget.ClickListener;
import com.eltelin.lockmarket.widget.ClickableImageView;
import com.eltelin.lockmarket.widget.ClockView;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.AnimView;
import com.eltelin.lockmarket.widget.BadgeWidget;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.ModeLayout;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.SlideFullScreenDragLayer;

import java.util.ArrayList;

public final class AllRangeScreen2 extends BaseScreen {
    /**
     * Set only by a TextAnimElement, so it stays null without one; with several, each assignment
     * overwrites the last. The attach and detach hooks read it.
     */
    private WeatherView weatherWidget = null;
    public AllRangeScreen2(Context context, LockerConfig config, Resources sdkResources,
                          String sdkPackageName, ArrayList<RefreshListener> views, final IndexListener listener) {
        super(context, views, listener);
        // Called after super(...) returns, because buildChildren reads the inherited context and
        // listener fields and fills the inherited lists.
        int errorCode = buildChildren(config, sdkResources, sdkPackageName);
        if (errorCode < 0) {
        }
    }

    @Override
    protected final int buildChildren(LockerConfig config, Resources resources, String packageName) {
    	// A fresh layer is stored in the inherited field on every call, and every view built below
    	// is added to this instance.
    	dragLayer = new SlideFullScreenDragLayer(context);
    	if (null == dragLayer)
    		return -1;
    	
    	// Being clickable lets the layer itself receive and consume touches, not only its
    	// children.
    	dragLayer.setClickable(true);
        // Each element is matched to its view by the element's simple class name.
        for (BaseElement element : config.getElements()) {
            // Branches are tried top to bottom and the first case-insensitive name match wins. An
            // element whose name matches no branch is skipped without error.
            final String className = element.getClass().getSimpleName();
            if (CountElement.class.getSimpleName().equalsIgnoreCase(className)) {
                CountElement item = (CountElement) element;
                // A CountElement adds no child view; the layer loads its wallpaper from the given
                // resources and package.
                dragLayer.loadWallpaper(item, resources, packageName);
            } else if (TextElement.class.getSimpleName().equalsIgnoreCase(className)) {
                PlaceholderTextView item = new PlaceholderTextView(context,
                        (TextElement) element, resources, packageName);
                // A text view that fails to load is dropped. A loaded one is added to the layer,
                // registered for drag events and tracked in elements.
                if (item.isLoaded()) {
                	dragLayer.addView(item);
                	dragLayer.addDragListener(item);
                    elements.add(item);
                }
            } else if (ImageElement.class.getSimpleName().equalsIgnoreCase(className)) {
                NextAlarmLayout item = new NextAlarmLayout(context,
                        (ImageElement) element, resources, packageName);
                // Loaded image views join the layer and its drag listeners but not the elements
                // list.
                if (item.isLoaded()) {
                	dragLayer.addView(item);
                	dragLayer.addDragListener(item);
                }
            } else if (ColorElement.class.getSimpleName().equalsIgnoreCase(className)) {
            	// textItem keeps only the last ColorElement. Earlier ones stay on the layer but
            	// lose the field reference, and the same holds for badgeItem, iconItem
            	// and gaugeItem.
            	textItem = new ClockView2(context, (ColorElement) element,
                        resources, packageName);
                if (textItem.isLoaded()) {
                	dragLayer.addView(textItem);
                	dragLayer.addDragListener(textItem);
                }
            } else if (ActionElement.class.getSimpleName().equalsIgnoreCase(className)) {
                DragListener item = new DragListener(context,
                        (ActionElement) element, resources, packageName);
                // This action view is not registered as a drag listener here. Its tag decides
                // whether the layer keeps it as rightImage ('small_pinwheel') or leftImage
                // ('big_pinwheel'), and a later view with the same tag replaces the earlier one.
                if (item.isLoaded()) {
                	dragLayer.addView(item);
                if (item.getTag() != null && item.getTag().equals("small_pinwheel")) {
                    ((SlideFullScreenDragLayer)dragLayer).rightImage = item;
                } else if (item.getTag() != null && item.getTag().equals("big_pinwheel")) {
                    ((SlideFullScreenDragLayer)dragLayer).leftImage = item;
                }
                    // Only loaded action views reach elements, whatever their tag.
                    elements.add(item);
                }
            
            } else if (ParticleElement.class.getSimpleName().equalsIgnoreCase(className)) {
                ParticleLayout2 item = new ParticleLayout2(context,
                        (ParticleElement) element, resources, packageName);
                // The particle layout is registered for drag events even when it failed to load;
                // it is added as a child only when loaded.
                dragLayer.addDragListener(item);
                if (item.isLoaded()) {
                	dragLayer.addView(item);
                }
            } else if (StateGroupElement.class.getSimpleName().equalsIgnoreCase(className)) {
                BadgeWidget item = new BadgeWidget(context,
                        (StateGroupElement) element, resources, packageName, dragLayer);
                // The badge was given the drag layer itself; loaded badges are tracked in
                // dynamicWidgets.
                if (item.isLoaded()) {
                	dragLayer.addView(item);
                    dynamicWidgets.add(item);
                }
            } else if (ElementGroup.class.getSimpleName().equalsIgnoreCase(className)) {
            	badgeItem = new ClockView(context,
                        (ElementGroup) element, resources, packageName);
                // The group view is added when loaded but is never registered for drag events.
                if (badgeItem.isLoaded()) {
                	dragLayer.addView(badgeItem);
                }
            } else if (ModeElement.class.getSimpleName().equalsIgnoreCase(className)) {
                ModeLayout modeItem = new ModeLayout(context,
                        (ModeElement) element, resources, packageName);
                if (modeItem.isLoaded()) {
                	dragLayer.addView(modeItem);
                }
            } else if (SimpleTextElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // The clock widget is stored in iconItem and added when loaded, without drag
                // registration on this screen.
                iconItem = new ClockWidget(context,
                        (SimpleTextElement) element, resources, packageName);
                if (iconItem.isLoaded()) {
                	dragLayer.addView(iconItem);
                }
            } else if (SrcTextElement.class.getSimpleName().equalsIgnoreCase(className)) {
                gaugeItem = new AnimView(context,
                        (SrcTextElement) element, resources, packageName);
                // The animated view in gaugeItem is both a child and a drag listener once loaded.
                if (gaugeItem.isLoaded()) {
                	dragLayer.addView(gaugeItem);
                	dragLayer.addDragListener(gaugeItem);
                }
            } else if (TextAnimElement.class.getSimpleName().equalsIgnoreCase(className)) {
                weatherWidget = new WeatherView(context,
                        (TextAnimElement) element, resources, packageName);
                // WeatherView is checked with isReady rather than isLoaded. The field keeps the
                // view even when it is not ready, so the attach and detach hooks still post to its
                // handler.
                if (weatherWidget.isReady())
                    dragLayer.addView(weatherWidget);
            } else if (TudingElement.class.getSimpleName().equalsIgnoreCase(className)) {
            	// The click view is added and set as the layer's click listener with no load
            	// check.
            	ClickListener item = new ClickListener(context, (TudingElement) element, resources, packageName);
            
                dragLayer.addView(item);
                ((SlideFullScreenDragLayer)dragLayer).setClickListener(item);
            }else if (ClickElement.class.getSimpleName().equalsIgnoreCase(className)) {
                ClickableImageView imageView = new ClickableImageView(context,
                        (ClickElement) element, resources, packageName);
                if (imageView.isLoaded()) {
                	dragLayer.addView(imageView);
	                // Taps on clickable images go to the same index listener that the screen and
	                // layer receive.
	                imageView.setListener(listener);
                }
            }
        }
        
        ((SlideFullScreenDragLayer)dragLayer).setCallback(listener);        
    	// Returns 0 once every element has been handled; -1 only comes from the layer check at the
    	// top.
    	return 0;
    }
    
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Null when the config had no TextAnimElement. Message 1 is posted 500 ms after attach and
        // message 2 500 ms after detach, so a detach and reattach inside that window leaves both
        // queued.
        if (weatherWidget != null)
            weatherWidget.handler.sendEmptyMessageDelayed(1, 500);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (weatherWidget != null)
            weatherWidget.handler.sendEmptyMessageDelayed(2, 500);
    }
}
