/*
 * Builds a lock screen on a ShatterDragLayer2. The constructor runs buildChildren, which walks the
 * config's elements in order and maps each one by its class name to a widget. Loaded widgets are
 * added to the layer, and some are also registered as drag listeners or stored in the inherited
 * elements or dynamicWidgets lists. Wallpaper elements only load the layer's background. When the
 * loop ends, the inherited listener is attached through the layer's setListener.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.config.LockerConfig.ActionElement;
import com.eltelin.lockmarket.config.LockerConfig.BaseElement;
import com.eltelin.lockmarket.config.LockerConfig.ColorElement;
import com.eltelin.lockmarket.config.LockerConfig.CountElement;
import com.eltelin.lockmarket.config.LockerConfig.ElementGroup;
import com.eltelin.lockmarket.config.LockerConfig.FormatImageElement;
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
import com.eltelin.lockmarket.widget.CallView;
import com.eltelin.lockmarket.widget.ClockView;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.ShatterDragLayer2;

import java.util.ArrayList;

/**
 * 流行音乐界面布局
 * 
 */
public final class FlowLayoutBuilder extends BaseScreen {

	public FlowLayoutBuilder(Context context, LockerConfig config,
			Resources resources, String themePacket,
			ArrayList<RefreshListener> refreshListeners , IndexListener indexListener) {
		// The superclass is set up first, because buildChildren relies on inherited fields such as
		// context and the element lists.
		super(context, refreshListeners , indexListener);
		if (buildChildren(config, resources, themePacket) < 0)
			return;
	}

	@Override
	protected int buildChildren(LockerConfig config, Resources resources,
			String themePacket) {
		// This layer is the parent of every widget made below and is made clickable before any
		// child is added.
		dragLayer = new ShatterDragLayer2(context, themePacket , resources);
		if (dragLayer == null)
			return -1;

		dragLayer.setClickable(true);

		// Each element goes to the one branch whose class name equals the element's runtime simple
		// class name, ignoring case. Elements of any other class are skipped.
		for (BaseElement ele : config.getElements()) {
			final String className = ele.getClass().getSimpleName();
			if (TextElement.class.getSimpleName().equalsIgnoreCase(className)) {
				final PlaceholderTextView item = new PlaceholderTextView(
						context, (TextElement) ele, resources, themePacket);
				if (!item.isLoaded())
					continue;
				// Text widgets are children, drag listeners and members of elements.
				dragLayer.addView(item);
				dragLayer.addDragListener(item);
				elements.add(item);
				continue;
			}

			//下次闹钟
			if (ImageElement.class.getSimpleName().equalsIgnoreCase(className)) {
				// The alarm widget is a child and a drag listener but is not kept in elements.
				NextAlarmLayout item = new NextAlarmLayout(context, (ImageElement) ele, resources, themePacket);
				if(!item.isLoaded()) continue;
				dragLayer.addView(item);
				dragLayer.addDragListener(item);
				continue;
			}
			
			//动态文字类
			if (ColorElement.class.getSimpleName().equalsIgnoreCase(className)) {
				// The field is overwritten by every ColorElement before isReady is checked. After
				// the loop it refers to the last one, added or not. badgeItem, hintItem,
				// iconItem and gaugeItem behave the same way.
				textItem = new ClockView2(
						context, (ColorElement) ele, resources, themePacket);
				if (!textItem.isLoaded())
					continue;
				dragLayer.addView(textItem);
				dragLayer.addDragListener(textItem);
				continue;
			}
			
			// Action widgets join elements but are not registered as drag listeners.
			if (ActionElement.class.getSimpleName().equalsIgnoreCase(className)) {
				final DragListener item = new DragListener(context,
						(ActionElement) ele, resources, themePacket);
				if (!item.isLoaded())
					continue;
				dragLayer.addView(item);
				elements.add(item);
				continue;
			}
			if (CountElement.class.getSimpleName().equalsIgnoreCase(className)) {
				final CountElement item = (CountElement) ele;
				// No child is created here. The layer loads its wallpaper from the element.
				dragLayer.loadWallpaper(item, resources, themePacket);
				continue;
			}
			
			//侧边栏
			if (ParticleElement.class.getSimpleName()
					.equalsIgnoreCase(className)) {
				ParticleLayout2 item = new ParticleLayout2(context,
						(ParticleElement) ele, resources, themePacket);
				// The particle layout is registered as a drag callback before its load check, so
				// it receives callbacks even when its view is left out.
				dragLayer.addDragCallback(item);
				if(!item.isLoaded()) continue;
				dragLayer.addView(item);
				continue;
			}
			if (StateGroupElement.class.getSimpleName()
					.equalsIgnoreCase(className)) {
				// The badge widget is given the layer itself and goes into dynamicWidgets instead
				// of elements.
				final BadgeWidget wd = new BadgeWidget(context,
						(StateGroupElement) ele, resources, themePacket, dragLayer);
				if (!wd.isLoaded())
					continue;
				dragLayer.addView(wd);
				dynamicWidgets.add(wd);
				continue;
			}
			//时间组
			if(ElementGroup.class.getSimpleName()
					.equalsIgnoreCase(className)){
				// The clock group, the call view and the calendar widget are added as children
				// only.
				badgeItem = new ClockView(context, (ElementGroup)ele, resources, themePacket );
				if(!badgeItem.isLoaded()) continue;
				dragLayer.addView(badgeItem);
				continue;
			}
						
			//拨打最近一次电话
			if(FormatImageElement.class.getSimpleName().equalsIgnoreCase(className)){
				hintItem = new CallView(context, (FormatImageElement)ele, resources, themePacket);
				if(!hintItem.isLoaded()) continue;
				dragLayer.addView(hintItem);
				continue;
			}
			//时间日历
			if(SimpleTextElement.class.getSimpleName().equalsIgnoreCase(className)){
				iconItem = new ClockWidget(context, (SimpleTextElement)ele, resources, themePacket);
				if(!iconItem.isLoaded()) continue;
				dragLayer.addView(iconItem);
				continue;
			}
			
			//gaugeItem
			if(SrcTextElement.class.getSimpleName().equalsIgnoreCase(className)){
				// The animated view is the only widget after the text widgets that is also a drag
				// listener.
				gaugeItem = new AnimView(context, (SrcTextElement)ele, resources, themePacket);
				if(!gaugeItem.isLoaded()) continue;
				dragLayer.addView(gaugeItem);
				dragLayer.addDragListener(gaugeItem);
				continue;
			}
		}

		((ShatterDragLayer2)dragLayer).setListener(listener);
		// 0 is returned after the listener has been attached.
		return 0;
	}
}
