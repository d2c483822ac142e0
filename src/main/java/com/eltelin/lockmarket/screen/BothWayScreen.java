/*
 * Builds a lock screen on a BothWayDragLayer from the elements of a LockerConfig. The constructor
 * calls buildChildren. buildChildren visits the elements in config order and picks a widget type
 * by comparing simple class names. Each widget that loads is added to the layer, and most are also
 * registered as drag listeners or kept in the inherited elements or dynamicWidgets lists.
 * Background entries produce no view and only load the layer's wallpaper.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.AnimView;
import com.eltelin.lockmarket.widget.BadgeWidget;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.BothWayDragLayer;

import java.util.ArrayList;

public final class BothWayScreen extends BaseScreen {

	public BothWayScreen(Context context, LockerConfig config, Resources res,
			String locker_pkg, ArrayList<RefreshListener> refreshCallback, IndexListener index) {
		super(context, refreshCallback, index);
		// buildChildren runs after the superclass constructor, so the inherited lists it fills
		// already exist in the state super leaves them.
		int error_code = buildChildren(config, res, locker_pkg);
		if (error_code < 0) {
		}
	}

	@Override
	protected final int buildChildren(LockerConfig config, Resources res,
			String locker_pkg) {
		// 二、建立dragLayer
		dragLayer = new BothWayDragLayer(context);
		if (dragLayer == null) {
			return -1;
		}

		dragLayer.setClickable(true);
		String count = "dev-----------initView   2 count " + dragLayer.getChildCount();
		// 开始遍历所有的Elements
		ArrayList<LockerConfig.BaseElement> elements_list = config.getElements();
		String find = "dev------------initView  3 " + elements_list.size();
		// Order matters: each loaded view is appended, so later config entries are drawn above
		// earlier ones. An empty element list leaves the layer with no children and still returns
		// 0.
		for (LockerConfig.BaseElement element : elements_list) {

			// Only the exact nested element class names below are matched, ignoring case; any
			// other type matches no branch and is ignored.
			String type = element.getClass().getSimpleName();
			// 文本组件
			if (LockerConfig.TextElement.class.getSimpleName()
					.equalsIgnoreCase(type)) {
				// A widget whose isLoaded is false is discarded here and never reaches the layer
				// or any list.
				PlaceholderTextView v = new PlaceholderTextView(context,
						(LockerConfig.TextElement) element, res, locker_pkg);
				if (v.isLoaded()) {
					dragLayer.addView(v);
					dragLayer.addDragListener(v);
					elements.add(v);
				}
				continue;
			}
			// 闹钟组件
			if (LockerConfig.ImageElement.class.getSimpleName()
					.equalsIgnoreCase(type)) {
				NextAlarmLayout v = new NextAlarmLayout(context,
						(LockerConfig.ImageElement) element, res, locker_pkg);
				if (v.isLoaded()) {
					dragLayer.addView(v);
					dragLayer.addDragListener(v);
				}
				continue;
			}
			// 时钟组件
			if (LockerConfig.ColorElement.class.getSimpleName()
					.equalsIgnoreCase(type)) {
				// With several ColorElement entries the inherited textItem ends up holding the
				// last one, even if that one did not load; iconItem and gaugeItem are overwritten
				// the same way.
				textItem = new ClockView2(context,
						(LockerConfig.ColorElement) element, res, locker_pkg);
				if (textItem.isLoaded()) {
					dragLayer.addView(textItem);
					dragLayer.addDragListener(textItem);
				}
				continue;
			}
			// 数字组件
			if (LockerConfig.SimpleTextElement.class.getSimpleName()
					.equalsIgnoreCase(type)) {
				iconItem =new ClockWidget(context, (LockerConfig.SimpleTextElement) element,
						res, locker_pkg);
				if (iconItem.isLoaded()) {
					dragLayer.addView(iconItem);
					dragLayer.addDragListener(iconItem);
				}
				continue;
			}
			// 指示箭头
			if (LockerConfig.ActionElement.class.getSimpleName()
					.equalsIgnoreCase(type)) {
				// The arrow is a DragListener widget. The cast cannot fail because this method
				// assigned a BothWayDragLayer to dragLayer above.
				DragListener v = new DragListener(
						context, (LockerConfig.ActionElement) element, res,
						locker_pkg);
				if (v.isLoaded()) {
					dragLayer.addView(v);
					((BothWayDragLayer) dragLayer)
					.addDragListener(v);
					elements.add(v);
				}
				continue;
			}

			// 自定义点击区域
			if (LockerConfig.RestrictedAreaElement.class.getSimpleName()
					.equalsIgnoreCase(type)) {
				ButtonWidget v = new ButtonWidget(context, (LockerConfig.RestrictedAreaElement) element, res, locker_pkg);
				if (v.isLoaded()) {
					v.setClickable(true);
						dragLayer.addView(v);
						// The button is given the layer only after it has been added to it as a
						// child, and only then is it registered as a drag listener.
						v.setDragLayer((BothWayDragLayer) dragLayer);
						dragLayer.addDragListener(v);
						elements.add(v);
				}
				continue;
			}

			// 拖动动画
			if (LockerConfig.AnimActionElement.class.getSimpleName()
					.equalsIgnoreCase(type)) {

				DragActionView v = new DragActionView(context,
						(LockerConfig.AnimActionElement) element, res,
						locker_pkg, dragLayer);
				// 如果初始化view失败了
				if (!v.isLoaded()) {
					continue;
				}
				dragLayer.addView(v);
				dragLayer.addDragListener(v);
				elements.add(v);
				
				// The inherited listener becomes the drop listener only for a view that loaded and
				// was added.
				v.setOnDropListener(listener);
				continue;
			}
			
			// 骨架+动画
			if (LockerConfig.SrcTextElement.class.getSimpleName()
					.equalsIgnoreCase(type)) {
				gaugeItem = new AnimView(context,
						(LockerConfig.SrcTextElement) element,
						res, locker_pkg);
				if (gaugeItem.isLoaded()) {
					dragLayer.addView(gaugeItem);
					dragLayer.addDragListener(gaugeItem);
				}
				continue;
			}

			// 背景
			if (LockerConfig.CountElement.class.getSimpleName()
					.equalsIgnoreCase(type)) {
				LockerConfig.CountElement e = (LockerConfig.CountElement) element;
				dragLayer.loadWallpaper(e, res,
						locker_pkg);
				continue;
			}
			
			//粒子
			if(LockerConfig.ParticleElement.class.getSimpleName()
					.equalsIgnoreCase(type)){
				ParticleLayout2 layer = new ParticleLayout2(context,
						(LockerConfig.ParticleElement) element, res,
						locker_pkg);
				// Registration as a drag callback happens before the isLoaded check, so a particle
				// layout that failed to load still gets callbacks but is never shown.
				dragLayer.addDragCallback(layer);
				if(layer.isLoaded()){
				dragLayer.addView(layer);
				}
				continue;
			}
			
			//状态机
			if (LockerConfig.StateGroupElement.class.getSimpleName()
					.equalsIgnoreCase(type)) {
				// Badges are kept in dynamicWidgets instead of elements and get no drag listener
				// registration; as the final branch it needs no continue.
				BadgeWidget badge = new BadgeWidget(context, 
						(LockerConfig.StateGroupElement) element, res,
						locker_pkg, dragLayer);
				if (badge.isLoaded()) {
					dragLayer.addView(badge);
					dynamicWidgets.add(badge);
				}
			}
		}
		// Elements that fail to load do not change the result; 0 is returned once the loop ends.
		return 0;
	}
}
