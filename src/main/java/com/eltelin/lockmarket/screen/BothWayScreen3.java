/*
 * Builds a two-way lock screen on a SildeFullScreenRY3CDragLayer. The constructor runs
 * buildChildren once, and it maps each config element by simple class name to a view, a wallpaper
 * or a badge on that layer. Loaded views are added to the layer, and most are registered as drag
 * listeners; text and action views also go into the inherited elements list, and badges go into
 * dynamicWidgets. Action views tagged "tip" or "camera" are handed to the layer by tag, and the
 * index listener is set on the layer only after every element is placed.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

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
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.widget.AnimView;
import com.eltelin.lockmarket.widget.BadgeWidget;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.SildeFullScreenRY3CDragLayer;

import java.util.ArrayList;

public final class BothWayScreen3 extends BaseScreen {
    public BothWayScreen3(Context context, LockerConfig config, Resources sdkResources,
                         String sdkPackageName, ArrayList<RefreshListener> views, final IndexListener listener) {
        super(context, views, listener);
        // Called after super(...), since it depends on the inherited context and listener fields
        // and on the lists being ready.
        int errorCode = buildChildren(config, sdkResources, sdkPackageName);
        if (errorCode < 0) {
        }
    }

    @Override
    protected final int buildChildren(LockerConfig config, Resources resources, String packageName) {
    	// This layer is built with the same resources and package name that the elements load
    	// from.
    	dragLayer = new SildeFullScreenRY3CDragLayer(context, resources, packageName);
    	if (null == dragLayer)
    		return -1;

        // Clickable so the layer itself takes and consumes touch events.
        dragLayer.setClickable(true);
        // Each element is matched to its view by the element's simple class name.
        for (BaseElement element : config.getElements()) {
            // The first branch whose class name matches, ignoring case, handles the element;
            // unmatched elements are skipped.
            final String className = element.getClass().getSimpleName();
            if (TextElement.class.getSimpleName().equalsIgnoreCase(className)) {
                PlaceholderTextView item = new PlaceholderTextView(context,
                        (TextElement) element, resources, packageName);
                // Unloaded text views are discarded. Loaded ones become children and drag
                // listeners, and are tracked in elements.
                if (item.isLoaded()) {
                	dragLayer.addView(item);
                	dragLayer.addDragListener(item);
                    elements.add(item);
                }
            } else if (ImageElement.class.getSimpleName().equalsIgnoreCase(className)) {
                NextAlarmLayout item = new NextAlarmLayout(context,
                        (ImageElement) element, resources, packageName);
                // Image views are added and drag-registered only when loaded, and are not tracked
                // in elements.
                if (item.isLoaded()) {
                	dragLayer.addView(item);
                	dragLayer.addDragListener(item);
                }
            } else if (ColorElement.class.getSimpleName().equalsIgnoreCase(className)) {
            	textItem = new ClockView2(context, (ColorElement) element,
                        resources, packageName);
                // textItem keeps only the last ColorElement's view; earlier ones stay on the
                // layer.
                if (textItem.isLoaded()) {
                	dragLayer.addView(textItem);
                	dragLayer.addDragListener(textItem);
                }
            } else if (SimpleTextElement.class.getSimpleName().equalsIgnoreCase(className)) {
                iconItem = new ClockWidget(context,
                        (SimpleTextElement) element, resources, packageName);
                // Here the clock widget is also a drag listener, besides being a child.
                if (iconItem.isLoaded()) {
                	dragLayer.addView(iconItem);
                	dragLayer.addDragListener(iconItem);
                }
            } else if (ActionElement.class.getSimpleName().equalsIgnoreCase(className)) {
                DragListener item = new DragListener(context,
                        (ActionElement) element, resources, packageName);
                // Only a loaded action view becomes a child and a drag listener and is tracked in
                // elements.
                if (item.isLoaded()) {
                	dragLayer.addView(item);
                	((SildeFullScreenRY3CDragLayer)dragLayer).addDragListener(item);
                    elements.add(item);
                }
                
                // Tagged action views get special roles in the drag layer.
                if (element.tag != null && element.tag.equalsIgnoreCase("tip")) {
                    ((SildeFullScreenRY3CDragLayer)dragLayer).addItem(item);
                }
                // Both tag checks run whether or not the view loaded, so the layer can be given a
                // view that was never added to it. A tag matches at most one of the two, and case
                // is ignored, so "Camera" also counts.
                if (element.tag != null && element.tag.equalsIgnoreCase("camera")) {
                    ((SildeFullScreenRY3CDragLayer)dragLayer).setDragItem(item);
                }
                
            } else if (SrcTextElement.class.getSimpleName().equalsIgnoreCase(className)) {
            	gaugeItem = new AnimView(context,
                        (SrcTextElement) element, resources, packageName);
                // gaugeItem keeps only the last SrcTextElement's view.
                if (gaugeItem.isLoaded()) {
                	dragLayer.addView(gaugeItem);
                	dragLayer.addDragListener(gaugeItem);
                }
            } else if (CountElement.class.getSimpleName().equalsIgnoreCase(className)) {
            	CountElement item = (CountElement) element;
            	// A CountElement only sets the layer's wallpaper and adds no child.
            	dragLayer.loadWallpaper(item, resources, packageName);
            } else if (ParticleElement.class.getSimpleName().equalsIgnoreCase(className)) {            
	            ParticleLayout2 item = new ParticleLayout2(context,
	                    (ParticleElement) element, resources, packageName);
	            // Drag registration happens before the load check, so even an unloaded particle
	            // layout receives drag events.
	            dragLayer.addDragListener(item);
	            if (item.isLoaded()) {
	            	dragLayer.addView(item);
	            }
	        }
            else if (StateGroupElement.class.getSimpleName().equalsIgnoreCase(className)) {
                // The badge receives the drag layer itself, and only ready badges are kept in
                // dynamicWidgets.
                BadgeWidget item = new BadgeWidget(context,
                        (StateGroupElement) element, resources, packageName, dragLayer);
                if (item.isLoaded()) {
                	dragLayer.addView(item);
                    dynamicWidgets.add(item);
                }
            }
        }
        ((SildeFullScreenRY3CDragLayer)dragLayer).setListener(listener);
        // 0 signals success; the -1 path is only the layer check at the top.
        return 0;
    }
}
