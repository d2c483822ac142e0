/*
 * Builds a lock screen on a BitmapDragLayer. The constructor runs buildChildren, which maps each
 * config element by class name to a widget and adds it to the layer. Alongside the usual text,
 * clock, alarm, call, particle and badge widgets, it creates drag-action views that are given the
 * layer and action views registered through addActionView. It also creates clickable buttons from
 * restricted-area elements. After the loop, the inherited listener becomes the layer's callback.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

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
import com.eltelin.lockmarket.config.LockerConfig.SimpleTextElement;
import com.eltelin.lockmarket.config.LockerConfig.SrcTextElement;
import com.eltelin.lockmarket.config.LockerConfig.StateGroupElement;
import com.eltelin.lockmarket.config.LockerConfig.TextElement;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.RefreshListener;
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
import com.eltelin.lockmarket.widget.draglayer.BitmapDragLayer;

import java.util.ArrayList;

public final class ListLayoutBuilder extends BaseScreen {

	public ListLayoutBuilder(Context context, LockerConfig config,
			Resources resources, String themePacket,
			ArrayList<RefreshListener> refreshListeners , IndexListener indexListener) {
		// The superclass is set up first, because buildChildren uses inherited fields such as
		// context, elements and dynamicWidgets.
		super(context, refreshListeners , indexListener);
		if (buildChildren(config, resources, themePacket) < 0)
			return;
	}


	@Override
	protected int buildChildren(LockerConfig config, Resources resources,
			String themePacket) {
		// The layer is built from the context alone. Theme resources reach it only through
		// loadWallpaper.
		dragLayer = new BitmapDragLayer(context);
		if (dragLayer == null)
			return -1;
		dragLayer.setClickable(true);

		// Elements are added in config order. Each element runs only the first branch whose class
		// name equals its runtime simple class name, ignoring case. An element of any unlisted
		// class is skipped.
		for (BaseElement ele : config.getElements()) {
			final String className = ele.getClass().getSimpleName();
			if (CountElement.class.getSimpleName().equalsIgnoreCase(className)) {
				final CountElement item = (CountElement) ele;
				// A wallpaper element creates no child. The layer reads its background from it
				// instead.
				dragLayer.loadWallpaper(item, resources, themePacket);
				continue;
			}
			
			//功能类拖拽
			if (AnimActionElement.class.getSimpleName().equalsIgnoreCase(className)) {
				// The drag-action view receives the layer itself. Drag-action views and text
				// widgets are the only types here that become a child, a drag listener and a
				// member of elements at once.
				DragActionView item = new DragActionView(context, (AnimActionElement)ele 
						, resources, themePacket , dragLayer);
				if(! item.isLoaded()) continue;
				dragLayer.addView(item);
				dragLayer.addDragListener(item);
				elements.add(item);
				continue;
			}
			
			//文字类
			if (TextElement.class.getSimpleName().equalsIgnoreCase(className)) {
				final PlaceholderTextView item = new PlaceholderTextView(
						context, (TextElement) ele, resources, themePacket);
				if (!item.isLoaded())
					continue;
				dragLayer.addView(item);
				dragLayer.addDragListener(item);
				elements.add(item);
				continue;
			}
			
			//下次闹钟
			if (ImageElement.class.getSimpleName().equalsIgnoreCase(className)) {
				NextAlarmLayout item = new NextAlarmLayout(context, (ImageElement) ele, resources, themePacket);
				if(!item.isLoaded()) continue;
				dragLayer.addView(item);
				// The alarm widget is a child and a drag listener, but it is not kept in elements.
				dragLayer.addDragListener(item);
				continue;
			}
			
			//动态文字类
			if (ColorElement.class.getSimpleName().equalsIgnoreCase(className)) {
				textItem = new ClockView2(
						context, (ColorElement) ele, resources, themePacket);
				if (!textItem.isLoaded())
					continue;
				dragLayer.addView(textItem);
				dragLayer.addDragListener(textItem);
				continue;
			}
			
			//大按钮，老板键
			if (ActionElement.class.getSimpleName().equalsIgnoreCase(className)) {
				final DragListener item = new DragListener(context,
						(ActionElement) ele, resources, themePacket);
				if (!item.isLoaded())
					continue;
				// Besides becoming a child, each loaded action view is registered with the bitmap
				// layer through addActionView and kept in elements. It is not registered as a drag
				// listener.
				dragLayer.addView(item);
				((BitmapDragLayer) dragLayer).addActionView(item);
				elements.add(item);
				continue;
			}
			
			//粒子特效
			if (ParticleElement.class.getSimpleName()
					.equalsIgnoreCase(className)) {
				ParticleLayout2 item = new ParticleLayout2(context,
						(ParticleElement) ele, resources, themePacket);
				// The particle layout becomes a drag callback before its load check, so it gets
				// callbacks even when its view is not added.
				dragLayer.addDragCallback(item);
				if(!item.isLoaded()) continue;
				dragLayer.addView(item);
				continue;
			}
			
			//控制台
			if (StateGroupElement.class.getSimpleName()
					.equalsIgnoreCase(className)) {
				// The badge widget is given the layer and tracked in dynamicWidgets rather than
				// elements.
				final BadgeWidget wd = new BadgeWidget(context,
						(StateGroupElement) ele, resources, themePacket, dragLayer);
				if (!wd.isLoaded())
					continue;
				dragLayer.addView(wd);
				dynamicWidgets.add(wd);
				continue;
			}
			
			//电话
			if(FormatImageElement.class.getSimpleName().equalsIgnoreCase(className)){
				// hintItem, iconItem, gaugeItem and textItem are assigned before their
				// readiness checks. Each field ends up holding the last element of its type, even
				// one left out of the layer.
				hintItem = new CallView(context, (FormatImageElement)ele, resources, themePacket);
				if(!hintItem.isLoaded()) continue;
				// The call view is added as a child only.
				dragLayer.addView(hintItem);
				continue;
			}
			
			//时间日历
			if(SimpleTextElement.class.getSimpleName().equalsIgnoreCase(className)){
				iconItem = new ClockWidget(context, (SimpleTextElement)ele, resources, themePacket);
				if(!iconItem.isLoaded()) continue;
				// The calendar widget is added both as a child and as a drag listener.
				dragLayer.addView(iconItem);
				dragLayer.addDragListener(iconItem);
				continue;
			}
			
			//gaugeItem
			if(SrcTextElement.class.getSimpleName().equalsIgnoreCase(className)){
				gaugeItem = new AnimView(context, (SrcTextElement)ele, resources, themePacket);
				if(!gaugeItem.isLoaded()) continue;
				// The animated view is also registered as a drag listener.
				dragLayer.addView(gaugeItem);
				dragLayer.addDragListener(gaugeItem);
				continue;
			}
			
			if(SimpleTextElement.class.getSimpleName().equalsIgnoreCase(className)){
				iconItem = new ClockWidget(context, (SimpleTextElement)ele, resources, themePacket);
				if(!iconItem.isLoaded()) continue;
				dragLayer.addView(iconItem);
				dragLayer.addDragListener(iconItem);
				continue;
			}
			
			//大按钮
			if(RestrictedAreaElement.class.getSimpleName().equalsIgnoreCase(className)){
				// No load check is made for this type, so every restricted-area element yields a
				// clickable child that is also a drag listener.
				ButtonWidget btn = new ButtonWidget(context, (RestrictedAreaElement)ele,
						resources, themePacket);
				btn.setClickable(true);
				dragLayer.addView(btn);
				dragLayer.addDragListener(btn);
			}
		}
		((BitmapDragLayer)dragLayer).setCallback(listener);
		// 0 is returned after the callback has been set on the bitmap layer.
		return 0;
	}
}
