/*
 * Builds a lock screen on a SingleMXDraglayer from the config's elements. The constructor passes
 * the context and listeners to BaseScreen. buildChildren then visits each element in order,
 * creates the matching widget and adds it to the layer when it reports itself loaded, registering
 * most as drag listeners and tracking some in inherited lists or fields. Alongside this it
 * records, by index in the config, which elements carry move changes, and hands that map to the
 * layer after the loop.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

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
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.BadgeWidget;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.AnimView;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.SingleMXDraglayer;

import java.util.ArrayList;
import java.util.HashMap;

public final class FourSlidingLockScreen extends BaseScreen {

	public FourSlidingLockScreen(Context context, LockerConfig config, Resources resources,
			String sourcePath, ArrayList<RefreshListener> refreshListeners, IndexListener listener) {
		super(context, refreshListeners, listener);
		
		// The result is ignored; buildChildren finishes with 0.
		int result = buildChildren(config, resources, sourcePath);
		if (result < 0) {
		}
	}
	
	@Override
	protected final int buildChildren(LockerConfig config, Resources resources, String sourcePath) {
		dragLayer = new SingleMXDraglayer(context);
		if (dragLayer == null) return -1;
		dragLayer.setClickable(true);
		
		DragListener dragListener = null;
		ButtonWidget widget = null;
		ParticleLayout2 p2 = null;
		ArrayList<BaseElement> array = config.getElements();
		// element position -> element, for elements that carry a change key
		HashMap<Integer, BaseElement> map = new HashMap<Integer, BaseElement>();
		// Counts every element, matched or not, so keys are indexes into config.getElements()
		// rather than into the layer's children. For [CountElement, TextElement with moveChanges,
		// ImageElement] the map is {1: TextElement}.
		int position = 0;
		for (BaseElement element : array) {
			String elementName = element.getClass().getSimpleName();
			// A null or empty moveChanges adds no entry. Otherwise the element is recorded
			// whatever happens to its widget, even if the widget fails to load or the element
			// matches no branch.
			if (!TextUtils.isEmpty(element.moveChanges)) {
				map.put(position, element);
			}
			position++;
			// Branches are chosen by simple class name, ignoring case; an unmatched type still
			// advances position.
			if (TextElement.class.getSimpleName().equalsIgnoreCase(elementName)) {
				PlaceholderTextView pt = new PlaceholderTextView(context, (TextElement) element,
						resources, sourcePath);
				if (pt.isLoaded()) {
					dragLayer.addView(pt);
					dragLayer.addDragListener(pt);
					// Text, action, restricted-area and anim-action widgets are the only ones
					// added to elements.
					elements.add(pt);
				}
			} else if (ImageElement.class.getSimpleName().equalsIgnoreCase(elementName)) {
				NextAlarmLayout ni = new NextAlarmLayout(context, (ImageElement) element, resources,
						sourcePath);
				if (ni.isLoaded()) {
					dragLayer.addView(ni);
					dragLayer.addDragListener(ni);
				}
			} else if (ColorElement.class.getSimpleName().equalsIgnoreCase(elementName)) {
				// textItem, iconItem and gaugeItem are inherited single fields assigned before the
				// load check, so with repeated element types the last one assigned stays
				// referenced.
				textItem = new ClockView2(context, (ColorElement) element, resources, sourcePath);
				if (textItem.isLoaded()) {
					dragLayer.addView(textItem);
					dragLayer.addDragListener(textItem);
				}
			} else if (SimpleTextElement.class.getSimpleName().equalsIgnoreCase(elementName)) {
				iconItem = new ClockWidget(context, (SimpleTextElement) element, resources,
						sourcePath);
				if (iconItem.isLoaded()) {
					dragLayer.addView(iconItem);
					dragLayer.addDragListener(iconItem);
				}
			} else if (ActionElement.class.getSimpleName().equalsIgnoreCase(elementName)) {
				dragListener = new DragListener(context, (ActionElement) element, resources, sourcePath);
				if (dragListener.isLoaded()) {
					dragLayer.addView(dragListener);
					((SingleMXDraglayer) dragLayer).addDragListener(dragListener);
					elements.add(dragListener);
				}
			} else if (RestrictedAreaElement.class.getSimpleName().equalsIgnoreCase(elementName)) {
				widget = new ButtonWidget(context, (RestrictedAreaElement) element, resources, sourcePath);
				if (widget.isLoaded()) {
					widget.setClickable(true);
					dragLayer.addView(widget);
					// In addition to its drag-listener registration, the button is handed the
					// layer cast to SingleMXDraglayer.
					widget.setDragLayer((SingleMXDraglayer) dragLayer);
					dragLayer.addDragListener(widget);
					elements.add(widget);
				}
			} else if (AnimActionElement.class.getSimpleName().equalsIgnoreCase(elementName)) {
				DragActionView dav = new DragActionView(context, (AnimActionElement) element,
						resources, sourcePath, dragLayer);
				if (dav.isLoaded()) {
					dragLayer.addView(dav);
					dragLayer.addDragListener(dav);
					elements.add(dav);
					// Drop events from this view go to the inherited listener.
					dav.setOnDropListener(listener);
				}
			} else if (SrcTextElement.class.getSimpleName().equalsIgnoreCase(elementName)) {
				gaugeItem = new AnimView(context, (SrcTextElement) element, resources, sourcePath);
				if (gaugeItem.isLoaded()) {
					dragLayer.addView(gaugeItem);
					dragLayer.addDragListener(gaugeItem);
				}
			} else if (CountElement.class.getSimpleName().equalsIgnoreCase(elementName)) {
				CountElement ce = (CountElement) element;
				// A CountElement gets no widget; its data only feeds the layer's wallpaper
				// loading.
				dragLayer.loadWallpaper(ce, resources, sourcePath);
			} else if (ParticleElement.class.getSimpleName().equalsIgnoreCase(elementName)) {
				p2 = new ParticleLayout2(context, (ParticleElement) element, resources, sourcePath);
				// Registered as a drag listener even when its load check fails, though only a
				// loaded one is added as a view.
				dragLayer.addDragListener(p2);
				if (p2.isLoaded()) {
					dragLayer.addView(p2);
				}
			} else if (StateGroupElement.class.getSimpleName().equalsIgnoreCase(elementName)) {
				BadgeWidget cserie = new BadgeWidget(context, (StateGroupElement) element,
						resources, sourcePath, dragLayer);
				if (cserie.isLoaded()) {
					dragLayer.addView(cserie);
					// Kept in dynamicWidgets and not registered for drags.
					dynamicWidgets.add(cserie);
				}
			}
		}
		((SingleMXDraglayer) dragLayer).setChangeViewList(map);
		
		// Returns 0 after the change map has been passed to the layer; the map is set once, after
		// the loop has visited every element.
		return 0;
	}

}
