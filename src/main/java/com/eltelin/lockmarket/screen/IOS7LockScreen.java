/*
 * Builds a lock screen on an IOS7Draglayer that fills its parent and receives the indexListener,
 * then adds one widget per config element. The constructor must set up the layer before it calls
 * buildChildren, which returns -1 and builds nothing if the layer is missing. Each element type
 * maps to a widget class by its simple class name, and loaded widgets are added to the layer.
 * Depending on type, a widget may also be registered as a drag callback or drag listener, or kept
 * in elements or dynamicWidgets. Shared fields hold the last ClockView2, ClockWidget and AnimView
 * seen.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;
import android.widget.FrameLayout;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.config.LockerConfig.ActionElement;
import com.eltelin.lockmarket.config.LockerConfig.AnimActionElement;
import com.eltelin.lockmarket.config.LockerConfig.BaseElement;
import com.eltelin.lockmarket.config.LockerConfig.ColorElement;
import com.eltelin.lockmarket.config.LockerConfig.CountElement;
import com.eltelin.lockmarket.config.LockerConfig.ImageElement;
import com.eltelin.lockmarket.config.LockerConfig.ParticleElement;
import com.eltelin.lockmarket.config.LockerConfig.RestrictedAreaElement;
import com.eltelin.lockmarket.config.LockerConfig.SimpleTextElement;
import com.eltelin.lockmarket.config.LockerConfig.SrcTextElement;
import com.eltelin.lockmarket.config.LockerConfig.StateGroupElement;
import com.eltelin.lockmarket.config.LockerConfig.TextElement;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.widget.AnimView;
import com.eltelin.lockmarket.widget.BadgeWidget;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.IOS7Draglayer;

import java.util.ArrayList;

public final class IOS7LockScreen extends BaseScreen {
	public  IOS7LockScreen(final Context context, final LockerConfig configData, final Resources res,
						   final String packageName, final ArrayList<RefreshListener> refreshListeners,
						   final IndexListener indexListener) {
		super(context, refreshListeners, indexListener);
		dragLayer = new IOS7Draglayer(this.context, res, packageName) ;
		// The layer is set to match its parent in both dimensions before any children are added.
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) ;
		dragLayer.setLayoutParams(params) ;
		((IOS7Draglayer)dragLayer).setDragListener(indexListener);
		// A negative result only means the layer was missing and no children were built.
		final int err = buildChildren(configData, res, packageName);
		if (err < 0) {
		}
	}
	@Override
	protected final int buildChildren(final LockerConfig config, final Resources res, final String packageName) {
		if (dragLayer != null) {
			// Making the layer clickable lets it receive touch events even where no child handles
			// them.
			dragLayer.setClickable(true) ;
			for (final BaseElement x: config.getElements()) {
				final String name = x.getClass().getSimpleName();
				// Elements are dispatched by case-insensitive simple class name, and a type that
				// matches no branch is skipped.
				if (TextElement.class.getSimpleName().equalsIgnoreCase(name)) {
					final PlaceholderTextView item = new PlaceholderTextView(context, (TextElement) x, res, packageName);
					// A view that fails to load is not added anywhere, though shared fields such
					// as textItem below are still overwritten.
					if (item.isLoaded()) {
						dragLayer.addView(item);
						dragLayer.addDragCallback(item);
						elements.add(item) ;
					}
				} else
				if (ImageElement.class.getSimpleName().equalsIgnoreCase(name)) {
					// This view is added and gets drag callbacks, but it is not tracked in
					// elements.
					final NextAlarmLayout item = new NextAlarmLayout(context, (ImageElement) x, res, packageName);
					if (item.isLoaded()) {
						dragLayer.addView(item);
						dragLayer.addDragCallback(item);
					}
				} else
				if (ColorElement.class.getSimpleName().equalsIgnoreCase(name)) {
					textItem = new ClockView2(context, (ColorElement) x, res, packageName);
					if (textItem.isLoaded()) {
						dragLayer.addView(textItem);
						dragLayer.addDragCallback(textItem) ;
					}
				} else
				if (SimpleTextElement.class.getSimpleName().equalsIgnoreCase(name)) {
					iconItem = new ClockWidget(context, (SimpleTextElement) x, res, packageName);
					if (iconItem.isLoaded()) {
						dragLayer.addView(iconItem);
						dragLayer.addDragCallback(iconItem) ;
					}
				} else
				if (ActionElement.class.getSimpleName().equalsIgnoreCase(name)) {
					final DragListener item = new DragListener(context, (ActionElement) x, res, packageName);
					if (item.isLoaded()) {
						dragLayer.addView(item);
						((IOS7Draglayer)dragLayer).addDragListener(item);
						elements.add(item) ;
					}
				} else
				if (RestrictedAreaElement.class.getSimpleName().equalsIgnoreCase(name)) {
					final ButtonWidget item = new ButtonWidget(context, (RestrictedAreaElement) x, res, packageName);
					if (item.isLoaded()) {
						item.setClickable(true) ;
						dragLayer.addView(item);
						// The button is given a reference back to the layer once it has been added
						// to it.
						item.setDragLayer((IOS7Draglayer)dragLayer) ;
						dragLayer.addDragCallback(item);
						elements.add(item) ;
					}
				} else
				if (AnimActionElement.class.getSimpleName().equalsIgnoreCase(name)) {
					final DragActionView item = new DragActionView(context, (AnimActionElement) x, res, packageName, dragLayer) ;
					if (item.isLoaded()) {
						dragLayer.addView(item) ;
						dragLayer.addDragCallback(item) ;
						elements.add(item) ;
						// The drop listener is the inherited listener value as it stands at build
						// time.
						item.setOnDropListener(listener) ;
					}
				} else
				if (SrcTextElement.class.getSimpleName().equalsIgnoreCase(name)) {
					gaugeItem = new AnimView(context, (SrcTextElement) x, res, packageName) ;
					if (gaugeItem.isLoaded()) {
						dragLayer.addView(gaugeItem);
						dragLayer.addDragCallback(gaugeItem) ;
					}
				} else
				if (CountElement.class.getSimpleName().equalsIgnoreCase(name)) {
					final CountElement item = (CountElement) x;
					// A CountElement adds no child; its data goes to the layer's loadWallpaper.
					dragLayer.loadWallpaper(item, res, packageName) ;
				} else
				if (ParticleElement.class.getSimpleName().equalsIgnoreCase(name)) {
					final ParticleLayout2 item = new ParticleLayout2(context, (ParticleElement) x, res, packageName);
					// Registration happens before the loaded check, so an unloaded particle layout
					// still receives drag callbacks without being shown.
					dragLayer.addDragCallback(item) ;
					if (item.isLoaded()) {
						dragLayer.addView(item);
					}
				} else
				if (StateGroupElement.class.getSimpleName().equalsIgnoreCase(name)) {
					final BadgeWidget item = new BadgeWidget(context, (StateGroupElement) x, res, packageName, dragLayer);
					if (item.isLoaded()) {
						dragLayer.addView(item);
						// Badges are tracked in dynamicWidgets, not elements.
						dynamicWidgets.add(item) ;
					}
				}
			}
			// Once the layer exists, the result is 0 regardless of how many elements loaded.
			return 0;
		}
		return -1 ;
	}
}
