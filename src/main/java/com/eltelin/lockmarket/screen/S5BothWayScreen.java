/*
 * Builds a two-way lock screen on a SildeFullScreenS5CDragLayer. The constructor runs
 * buildChildren once, and it maps each config element by simple class name to a view, a wallpaper,
 * a badge or a weather view on that layer. Loaded views are added to the layer, most also become
 * drag listeners, and text and action views are kept in the inherited elements list. Action views
 * are routed to the layer's hint, camera, scale, fade and zoom slots by tag, particle layouts are
 * also registered with the layer's addListener, and the index listener is set last. A weather
 * view, if configured, is signalled through its handler 500 ms after attach and after detach.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.config.LockerConfig.ActionElement;
import com.eltelin.lockmarket.config.LockerConfig.BaseElement;
import com.eltelin.lockmarket.config.LockerConfig.ColorElement;
import com.eltelin.lockmarket.config.LockerConfig.CountElement;
import com.eltelin.lockmarket.config.LockerConfig.ImageElement;
import com.eltelin.lockmarket.config.LockerConfig.ParticleElement;
import com.eltelin.lockmarket.config.LockerConfig.SimpleTextElement;
import com.eltelin.lockmarket.config.LockerConfig.SrcTextElement;
import com.eltelin.lockmarket.config.LockerConfig.StateGroupElement;
import com.eltelin.lockmarket.config.LockerConfig.TextElement;
import com.eltelin.lockmarket.config.LockerConfig.TextAnimElement;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.weather.WeatherView;
import com.eltelin.lockmarket.widget.AnimView;
import com.eltelin.lockmarket.widget.BadgeWidget;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.SildeFullScreenS5CDragLayer;

import java.util.ArrayList;

public final class S5BothWayScreen extends BaseScreen {
    /**
     * Stays null unless a TextAnimElement appears; with several, the last one is kept. The window
     * hooks check it before posting.
     */
    private WeatherView weatherWidget = null;
    public S5BothWayScreen(Context context, LockerConfig config, Resources sdkResources,
                          String sdkPackageName, ArrayList<RefreshListener> views, final IndexListener listener) {
        super(context, views, listener);
        // Runs after super(...) so the inherited context, listener and lists are available to the
        // build.
        int errorCode = buildChildren(config, sdkResources, sdkPackageName);
        if (errorCode < 0) {
        }
    }

    @Override
    protected final int buildChildren(LockerConfig config, Resources resources, String packageName) {
    	// The layer gets the same resources and package name the elements are loaded from.
    	dragLayer = new SildeFullScreenS5CDragLayer(context, resources, packageName);
    	if (null == dragLayer)
    		return -1;

        // Clickable so the layer consumes touches itself rather than only through its children.
        dragLayer.setClickable(true);
        // Each element is matched to its view by the element's simple class name.
        for (BaseElement element : config.getElements()) {
            // The first branch whose simple class name matches, ignoring case, wins; any other
            // element is ignored.
            final String className = element.getClass().getSimpleName();
            if (TextElement.class.getSimpleName().equalsIgnoreCase(className)) {
                PlaceholderTextView item = new PlaceholderTextView(context,
                        (TextElement) element, resources, packageName);
                // Only a loaded text view is added, drag-registered and tracked in elements.
                if (item.isLoaded()) {
                	dragLayer.addView(item);
                	dragLayer.addDragListener(item);
                    elements.add(item);
                }
                // A black shadow with a 1.5 px blur, offset 0 px right and 1 px down, is applied
                // even when the view did not load and was never added.
                item.setShadowLayer(1.5f, 0.0f, 1.0f, Color.BLACK);
            } else if (ImageElement.class.getSimpleName().equalsIgnoreCase(className)) {
                NextAlarmLayout item = new NextAlarmLayout(context,
                        (ImageElement) element, resources, packageName);
                // Image views join the layer and its drag listeners only when loaded, and stay out
                // of elements.
                if (item.isLoaded()) {
                	dragLayer.addView(item);
                	dragLayer.addDragListener(item);
                }
            } else if (ColorElement.class.getSimpleName().equalsIgnoreCase(className)) {
            	textItem = new ClockView2(context, (ColorElement) element,
                        resources, packageName);
                // textItem is overwritten by each ColorElement, so it refers to the last one
                // built.
                if (textItem.isLoaded()) {
                	dragLayer.addView(textItem);
                	dragLayer.addDragListener(textItem);
                }
            } else if (SimpleTextElement.class.getSimpleName().equalsIgnoreCase(className)) {
                iconItem = new ClockWidget(context,
                        (SimpleTextElement) element, resources, packageName);
                // The clock widget in iconItem is a child and a drag listener once loaded.
                if (iconItem.isLoaded()) {
                	dragLayer.addView(iconItem);
                	dragLayer.addDragListener(iconItem);
                }
                // As with text views, the shadow is set whether or not the widget loaded.
                iconItem.setShadowLayer(1.5f, 0.0f, 1.0f, Color.BLACK);
            } else if (ActionElement.class.getSimpleName().equalsIgnoreCase(className)) {
                DragListener item = new DragListener(context,
                        (ActionElement) element, resources, packageName);
                // A loaded action view becomes a child, a drag listener and an entry in elements.
                if (item.isLoaded()) {
                	dragLayer.addView(item);
                	((SildeFullScreenS5CDragLayer)dragLayer).addDragListener(item);
                    elements.add(item);
                }
                
                // Tagged action views get special roles in the drag layer.
                if (element.tag != null && element.tag.equalsIgnoreCase("tip")) {
                    ((SildeFullScreenS5CDragLayer)dragLayer).setHintView(item);
                }
                
                // Each tag check runs whether or not the view loaded and ignores case. Because the
                // strings differ, a given tag fills at most one of the layer's slots, and a later
                // view with the same tag replaces the earlier one.
                if (element.tag != null && element.tag.equalsIgnoreCase("camera")) {
                    ((SildeFullScreenS5CDragLayer)dragLayer).setCameraView(item);
                }
                
                if (element.tag != null && element.tag.equalsIgnoreCase("focus_bg")) {
                    ((SildeFullScreenS5CDragLayer)dragLayer).setScaleView(item); 
                }
                if (element.tag != null && element.tag.equalsIgnoreCase("focus_box")) {
                    ((SildeFullScreenS5CDragLayer)dragLayer).setFadeView(item); 
                }
                if (element.tag != null && element.tag.equalsIgnoreCase("focus_circle")) {
                    ((SildeFullScreenS5CDragLayer)dragLayer).setZoomView(item); 
                }
                
            } else if (SrcTextElement.class.getSimpleName().equalsIgnoreCase(className)) {
                gaugeItem = new AnimView(context,
                        (SrcTextElement) element, resources, packageName);
                // gaugeItem keeps the last SrcTextElement's view; it is added and drag-registered
                // when loaded.
                if (gaugeItem.isLoaded()) {
                	dragLayer.addView(gaugeItem);
                	dragLayer.addDragListener(gaugeItem);
                }
            
            } else if (CountElement.class.getSimpleName().equalsIgnoreCase(className)) {
            	CountElement item = (CountElement) element;
                // CountElement adds no child and only loads the layer's wallpaper.
                dragLayer.loadWallpaper(item, resources, packageName);
            } else if (ParticleElement.class.getSimpleName().equalsIgnoreCase(className)) {
            	 // This screen builds ParticleLayout from the element alone, without resources or
            	 // package name. It is drag-registered before the load check and also passed to
            	 // the layer's addListener regardless of load state.
            	 ParticleLayout item = new ParticleLayout(context,
                         (ParticleElement) element);
                  dragLayer.addDragListener( item);
                  if (item.isLoaded()) {
                	  dragLayer.addView(item);
                  }
                            	   	
             	((SildeFullScreenS5CDragLayer)dragLayer).addListener(item);
            } else if (StateGroupElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // Only ready badges go into dynamicWidgets; the widget gets the drag layer itself.
                BadgeWidget item = new BadgeWidget(context,
                        (StateGroupElement) element, resources, packageName, dragLayer);
                // The badge was handed the drag layer; loaded badges are tracked in
                // dynamicWidgets.
                if (item.isLoaded()) {
                	dragLayer.addView(item);
                    dynamicWidgets.add(item);
                }
            } else if (TextAnimElement.class.getSimpleName().equalsIgnoreCase(className)) {
            	 weatherWidget = new WeatherView(context,
                         (TextAnimElement) element, resources, packageName);
                  // Readiness is checked with isReady; a view that is not ready is still kept in
                  // the field, so the window hooks post to its handler anyway.
                  if (weatherWidget.isReady())
                      dragLayer.addView(weatherWidget);
             }
        }
        
        ((SildeFullScreenS5CDragLayer)dragLayer).setListener(listener);     
    	// 0 on completion; -1 only if the layer check at the top fails.
    	return 0;
    }
    
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Null when the config had no TextAnimElement. Both messages are posted 500 ms late, so
        // message 2 can arrive after the screen has left the window.
        if (weatherWidget != null)
            weatherWidget.handler.sendEmptyMessageDelayed(1, 500);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Posts message 2 after super returns; a pending message 1 from the attach hook is not
        // removed here.
        if (weatherWidget != null)
            weatherWidget.handler.sendEmptyMessageDelayed(2, 500);
    }

}
