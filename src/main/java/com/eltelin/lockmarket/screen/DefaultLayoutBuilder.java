/*
 * Builds a lock-screen view tree from a LockerConfig. The constructor calls buildChildren, which
 * creates a ShatterDragLayer and walks the config's elements in order, turning each one into a
 * widget chosen by the element's class name. Loaded widgets become children of the layer.
 * Depending on their type, they are also registered as drag listeners or kept in the inherited
 * elements or dynamicWidgets lists. Wallpaper elements add no child and load the layer's
 * background instead. After every element is handled, the inherited listener is given to the layer
 * as its callback.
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
import com.eltelin.lockmarket.widget.draglayer.ShatterDragLayer;

import java.util.ArrayList;

/**
 * 杯形布局构造
 * 
 */
public final class DefaultLayoutBuilder extends BaseScreen {

	/**
	 * The whole build runs during construction. buildChildren returns 0 on success and -1 only
	 * when no layer exists, and the constructor returns normally in both cases.
	 */
	public DefaultLayoutBuilder(Context context, LockerConfig config, Resources resources,
			String themePacket, ArrayList<RefreshListener> refreshListeners , IndexListener indexListener) {
		// The superclass must be set up first, because buildChildren uses inherited fields such as
		// context, elements and dynamicWidgets.
		super(context, refreshListeners , indexListener);
		if (buildChildren(config, resources, themePacket) < 0)
			return;
	}

	/**
	 * 根据配置文件构造内部子元素
	 */
	@Override
	protected int buildChildren(LockerConfig config, Resources resources,
			String themePacket) {
		// Every widget made below is added to this layer, and it also collects drag listeners and
		// drag callbacks.
		dragLayer = new ShatterDragLayer(context, themePacket , resources);
		if (dragLayer == null)
			return -1;
		dragLayer.setClickable(true);

		// Elements are added in config order. A match needs the runtime simple class name to equal
		// a branch's class name, ignoring case, so a subclass named, for example, MyTextElement
		// matches no branch. Any element that matches no branch is skipped without notice.
		for (BaseElement ele : config.getElements()) {
			final String className = ele.getClass().getSimpleName();
			//文字类
			if (TextElement.class.getSimpleName().equalsIgnoreCase(className)) {
				final PlaceholderTextView item = new PlaceholderTextView(
						context, (TextElement) ele, resources, themePacket);
				if (!item.isLoaded())
					continue;
				// A text widget is a child, a drag listener and a member of elements all at once.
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
				dragLayer.addDragListener(item);
				continue;
			}
			
			//动态文字类
			if (ColorElement.class.getSimpleName().equalsIgnoreCase(className)) {
				// textItem is assigned before the readiness check, so it keeps the last
				// ColorElement's view even if that view was not added. The same holds for
				// badgeItem, hintItem, iconItem and gaugeItem.
				textItem = new ClockView2(
						context, (ColorElement) ele, resources, themePacket);
				if (!textItem.isLoaded())
					continue;
				dragLayer.addView(textItem);
				dragLayer.addDragListener(textItem);
				continue;
			}
			
			//圆形大按钮
			if (ActionElement.class.getSimpleName().equalsIgnoreCase(className)) {
				// An action widget joins elements but is not registered as a drag listener.
				final DragListener item = new DragListener(context,
						(ActionElement) ele, resources, themePacket);
				if (!item.isLoaded())
					continue;
				dragLayer.addView(item);
				elements.add(item);
				continue;
			}
			
			// 桌面
			if (CountElement.class.getSimpleName().equalsIgnoreCase(className)) {
				final CountElement item = (CountElement) ele;
				// A wallpaper element yields no child view. The layer loads its background from
				// the element using the same resources and theme package.
				dragLayer.loadWallpaper(item, resources, themePacket);
				continue;
			}
			
			//侧边栏
			if (ParticleElement.class.getSimpleName()
					.equalsIgnoreCase(className)) {
				ParticleLayout2 item = new ParticleLayout2(context,
						(ParticleElement) ele, resources, themePacket);
				// The particle layout is registered as a drag callback before its load check. It
				// therefore receives layer callbacks even when it is not added as a child.
				dragLayer.addDragCallback(item);
				if(!item.isLoaded()) continue;
				dragLayer.addView(item);
				continue;
			}
			
			if (StateGroupElement.class.getSimpleName()
					.equalsIgnoreCase(className)) {
				// The badge widget is given the layer itself and is tracked in dynamicWidgets
				// rather than in elements.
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
				// only, without drag listener registration.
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
				// Like the text and clock-text widgets, the animated view is also registered as a
				// drag listener.
				gaugeItem = new AnimView(context, (SrcTextElement)ele, resources, themePacket);
				if(!gaugeItem.isLoaded()) continue;
				dragLayer.addView(gaugeItem);
				dragLayer.addDragListener(gaugeItem);
				continue;
			}
		}
		((ShatterDragLayer)dragLayer).setCallback(listener);
		// 0 is returned only after the callback has been attached.
		return 0;
	}
}
