/*
 * Builds a lock screen from a LockerConfig by creating a FourSlidingDragLayer and filling it with
 * one widget per config element. The constructor runs buildChildren, which matches each element's
 * class simple name against the known element types and builds the matching widget. Widgets that
 * report loaded are added to the layer, and most are also registered as drag callbacks. Some go
 * into the inherited elements or dynamicWidgets lists, or into shared fields. A WeatherView kept
 * in a field is sent delayed handler messages when the screen is attached to or detached from a
 * window.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.config.LockerConfig.ActionElement;
import com.eltelin.lockmarket.config.LockerConfig.AnimActionElement;
import com.eltelin.lockmarket.config.LockerConfig.BaseElement;
import com.eltelin.lockmarket.config.LockerConfig.ColorElement;
import com.eltelin.lockmarket.config.LockerConfig.CountElement;
import com.eltelin.lockmarket.config.LockerConfig.FormatImageElement;
import com.eltelin.lockmarket.config.LockerConfig.ImageElement;
import com.eltelin.lockmarket.config.LockerConfig.ParticleElement;
import com.eltelin.lockmarket.config.LockerConfig.RestrictedAreaElement;
import com.eltelin.lockmarket.config.LockerConfig.RotateElement;
import com.eltelin.lockmarket.config.LockerConfig.SimpleTextElement;
import com.eltelin.lockmarket.config.LockerConfig.SrcTextElement;
import com.eltelin.lockmarket.config.LockerConfig.StateGroupElement;
import com.eltelin.lockmarket.config.LockerConfig.TextAnimElement;
import com.eltelin.lockmarket.config.LockerConfig.TextElement;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.weather.WeatherView;
import com.eltelin.lockmarket.widget.AnimView;
import com.eltelin.lockmarket.widget.BadgeWidget;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.CallView;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.RotatingView;
import com.eltelin.lockmarket.widget.draglayer.FourSlidingDragLayer;

import java.util.ArrayList;

public final class FourSlidingLockScreen3 extends BaseScreen {
    /**
     * Set only when the config holds a TextAnimElement; otherwise it stays null, and the attach
     * and detach hooks skip it.
     */
    private WeatherView weatherWidget = null ;

	public FourSlidingLockScreen3(final Context context, final LockerConfig config, final Resources res, final String packageName,
			final ArrayList<RefreshListener> refreshListeners, final IndexListener indexListener) {
		super(context, refreshListeners, indexListener);

		// A negative result is only logged, so the screen is still constructed with whatever
		// children were added before the failure.
		final int err = buildChildren(config, res, packageName);
		if (err < 0) {
			Log.e("FourSlidingLockScreen", "YL-------------FourSlidingLockScreen loaded   failed:   = " + err) ;
		}
	}

	@Override
	protected final int buildChildren(final LockerConfig config, final Resources res, final String packageName) {
		// Unlike the other screens, this one creates its drag layer inside buildChildren, so
		// calling buildChildren again would install a fresh layer and build the children into that
		// one.
		dragLayer = new FourSlidingDragLayer(context) ;
		if (dragLayer == null) {
			return -1 ;
		}
		dragLayer.setClickable(true) ;
		// Elements are dispatched by comparing simple class names case-insensitively. An element
		// whose simple name matches none of the branches, including a subclass with its own name,
		// is skipped without notice.
		for (final BaseElement x: config.getElements()) {
			final String name = x.getClass().getSimpleName();
			if (TextElement.class.getSimpleName().equalsIgnoreCase(name)) {
				final PlaceholderTextView item = new PlaceholderTextView(context, (TextElement) x, res, packageName);
				// A view that fails to load is dropped entirely: it is not added to the layer, to
				// the callbacks or to elements.
				if (item.isLoaded()) {
					dragLayer.addView(item);
					dragLayer.addDragCallback(item);
                    elements.add(item) ;
				}
			} else
			if (ImageElement.class.getSimpleName().equalsIgnoreCase(name)) {
                // This view is drawn and receives drag callbacks, but it is not tracked in
                // elements.
                final NextAlarmLayout item = new NextAlarmLayout(context, (ImageElement) x, res, packageName);
				if (item.isLoaded()) {
					dragLayer.addView(item);
					dragLayer.addDragCallback(item);
				}
			} else
			if (ColorElement.class.getSimpleName().equalsIgnoreCase(name)) {
				// textItem, iconItem, hintItem and gaugeItem are shared fields, assigned whether or
				// not the view proves valid. If there are several elements of one type, the last
				// one wins.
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
			if (FormatImageElement.class.getSimpleName().equalsIgnoreCase(name)) {
                // The CallView is only added as a child; it is not registered for drag callbacks.
                hintItem = new CallView(context, (FormatImageElement) x, res, packageName);
                if (hintItem.isLoaded()) {
                    dragLayer.addView(hintItem);
                }
			} else
			if (ActionElement.class.getSimpleName().equalsIgnoreCase(name)) {
				// Action views are registered through the layer's own addDragListener rather than
				// addDragCallback. The cast holds only because dragLayer was created as a
				// FourSlidingDragLayer above.
				final DragListener item = new DragListener(context, (ActionElement) x, res, packageName);
				if (item.isLoaded()) {
					dragLayer.addView(item);
                    ((FourSlidingDragLayer) dragLayer).addDragListener(item);
                    elements.add(item) ;
                }
			} else
			if (RestrictedAreaElement.class.getSimpleName().equalsIgnoreCase(name)) {
				final ButtonWidget item = new ButtonWidget(context, (RestrictedAreaElement) x, res, packageName);
				if (item.isLoaded()) {
					item.setClickable(true) ;
					dragLayer.addView(item);
                    // The button is given a reference back to the layer after being added to it.
                    item.setDragLayer((FourSlidingDragLayer) dragLayer) ;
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
                    // The drop listener is whatever the inherited listener field holds when the
                    // children are built.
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
                // A CountElement produces no view; its data goes to the layer's loadWallpaper.
                dragLayer.loadWallpaper(item, res, packageName) ;
			} else
			if (ParticleElement.class.getSimpleName().equalsIgnoreCase(name)) {
				final ParticleLayout2 item = new ParticleLayout2(context, (ParticleElement) x, res, packageName);
				// This is registered as a drag callback before the loaded check, so even an
				// unloaded particle layout receives callbacks, though it is never added as a
				// child.
				dragLayer.addDragCallback(item) ;
                if (item.isLoaded()) {
                    dragLayer.addView(item);
                }
			} else
            if (StateGroupElement.class.getSimpleName().equalsIgnoreCase(name)) {
                final BadgeWidget item = new BadgeWidget(context, (StateGroupElement) x, res, packageName, dragLayer);
                if (item.isLoaded()) {
                    dragLayer.addView(item);
                    // Badges are kept in dynamicWidgets rather than elements.
                    dynamicWidgets.add(item) ;
                }
			} else
            if (TextAnimElement.class.getSimpleName().equalsIgnoreCase(name)) {
                weatherWidget = new WeatherView(context,(TextAnimElement) x, res, packageName) ;
                // The field is assigned even when the view is not ready, so the attach and detach
                // hooks still post messages to its handler.
                if (weatherWidget.isReady()) {
                    dragLayer.addView(weatherWidget);
                }
			} else
            if (RotateElement.class.getSimpleName().equalsIgnoreCase(name)) {
                // Rotating views skip the loaded check: each one is added to the layer, to
                // elements and to the layer's action views. Rotation starts only when shapeName is
                // set.
                final RotatingView item = new RotatingView(context, (RotateElement) x, res, packageName);
                dragLayer.addView(item);
                if (item.shapeName != null) {
                    item.startRotation();
                    // shapes named "dismiss..." start hidden
                    if (item.shapeName.startsWith("dismiss")) {
                        item.setVisibility(View.GONE);
                    }
                }
                elements.add(item) ;
                ((FourSlidingDragLayer) dragLayer).addActionView(item);
            }
		}
		// Once the layer exists, the result is 0 no matter how many elements failed to load.
		return 0;
	}
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (weatherWidget != null) {
            // The message with code 1 is posted 500 ms after attachment, once super has run.
            weatherWidget.handler.sendEmptyMessageDelayed(1, 500L) ;
        }
    }
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (weatherWidget != null) {
            // Detachment posts code 2 with the same 500 ms delay.
            weatherWidget.handler.sendEmptyMessageDelayed(2, 500L) ;
        }
    }
}
