/*
 * Builds a lock screen from a LockerConfig by turning each configured element into a widget on a
 * BaseDragLayer. The constructor calls buildChildren once the superclass is set up. buildChildren
 * walks the element list in order and matches each element by its class's simple name. Each widget
 * that loads is added to the layer and, depending on its type, to the drag listeners, the
 * inherited elements list or dynamicWidgets. Arrow views from ActionElement entries are collected
 * in indicators and, after the loop, handed with the inherited listener to the DragTrailView built
 * from an ActionElement2.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.widget.AnimView;
import com.eltelin.lockmarket.widget.BadgeWidget;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.DelayedAnimView;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragTrailView;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.BaseDragLayer;

import java.util.ArrayList;
import java.util.List;

public final class BaseScreen2 extends BaseScreen {

	/**
	 * Holds only the last ActionElement2 seen. It stays null when the config has no ActionElement2.
	 */
	private DragTrailView actionBar;
	//交给actionBar的箭头控件
	private List<DelayedAnimView> indicators = new ArrayList<DelayedAnimView>(); 

	public BaseScreen2(Context context, LockerConfig config, Resources res,
			String locker_pkg, ArrayList<RefreshListener> refreshCallback,
			IndexListener index) {
		super(context, refreshCallback, index);
		// buildChildren runs only after super(...) returns, so every inherited field it reads or
		// fills is already in whatever state the superclass constructor leaves it.
		int error_code = buildChildren(config, res, locker_pkg);
		if (error_code < 0) {
			String error = "dev-------------AllRangeScreen loaded   failed:   = "
					+ error_code;
		}
	}

	@Override
	protected final int buildChildren(LockerConfig config, Resources res,
			String locker_pkg) {
		// 二、建立dragLayer
		dragLayer = new BaseDragLayer(context);
		if (dragLayer == null) {
			return -1;
		}
		dragLayer.setClickable(true);
		// 开始遍历所有的Elements
		ArrayList<LockerConfig.BaseElement> elements_list = config
				.getElements();
		// Elements are handled in config order, and each loaded view is appended with addView, so
		// later elements are drawn over earlier ones. An empty list leaves the layer childless and
		// still returns 0.
		for (LockerConfig.BaseElement element : elements_list) {

			// Matching compares simple class names without regard to case, so only the nested
			// element classes named below are recognised; any other type falls through every
			// branch and is skipped.
			String type = element.getClass().getSimpleName();
			// 文本组件
			if (LockerConfig.TextElement.class.getSimpleName()
					.equalsIgnoreCase(type)) {
				// A view whose isLoaded is false is dropped here and is neither shown nor
				// registered anywhere.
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
				// textItem is one inherited field, so with two ColorElement entries the second
				// overwrites the first, even if it failed to load and was never added; iconItem
				// and gaugeItem behave the same way.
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
				iconItem = new ClockWidget(context,
						(LockerConfig.SimpleTextElement) element, res,
						locker_pkg);
				if (iconItem.isLoaded()) {
					dragLayer.addView(iconItem);
					dragLayer.addDragListener(iconItem);
				}
				continue;
			}
			// 箭头
			if (LockerConfig.ActionElement.class.getSimpleName()
					.equalsIgnoreCase(type)) {
				// Arrows go to the layer and to indicators but are not drag listeners; actionBar
				// receives them after the loop.
				DelayedAnimView v = new DelayedAnimView(context,
						(LockerConfig.ActionElement) element, res, locker_pkg);
				if (v.isLoaded()) {
					dragLayer.addView(v);
					indicators.add(v);
					elements.add(v);
				}
				continue;
				}
			// 箭头2
			if (LockerConfig.ActionElement2.class.getSimpleName()
									.equalsIgnoreCase(type)) {
				// actionBar is assigned before the isLoaded check, so a trail view that did not
				// load still gets the indicators and listener after the loop. setDragLayer is
				// called before the view is added to that layer.
				actionBar = new DragTrailView(context,
						(LockerConfig.ActionElement2) element, res, locker_pkg);
				if (actionBar.isLoaded()) {
					actionBar.setClickable(true);
					actionBar.setDragLayer(dragLayer);
					dragLayer.addView(actionBar);
				}
				continue;
				}
			// 自定义点击区域
			if (LockerConfig.RestrictedAreaElement.class.getSimpleName()
					.equalsIgnoreCase(type)) {
				ButtonWidget v = new ButtonWidget(context,
						(LockerConfig.RestrictedAreaElement) element, res,
						locker_pkg);
				if (v.isLoaded()) {
					v.setClickable(true);
					dragLayer.addView(v);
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

				// The drop listener is set only after the view has been added and registered.
				v.setOnDropListener(listener);
				continue;
			}
			
			// 骨架+动画
			if (LockerConfig.SrcTextElement.class.getSimpleName()
					.equalsIgnoreCase(type)) {
				gaugeItem = new AnimView(context,
						(LockerConfig.SrcTextElement) element, res,
						locker_pkg);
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
				// No view is created for a background; the wallpaper is loaded into the drag layer
				// itself.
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
				// The particle layout is registered as a drag callback before isLoaded is checked,
				// so one that did not load still gets callbacks without being shown.
				dragLayer.addDragCallback(layer);
				if(layer.isLoaded()){
				dragLayer.addView(layer);
				}
				continue;
			}
			
			//状态机
			if (LockerConfig.StateGroupElement.class.getSimpleName()
					.equalsIgnoreCase(type)) {
				// Badges go to dynamicWidgets rather than elements and are not drag listeners.
				// This is the last branch, so it needs no continue.
				BadgeWidget badge = new BadgeWidget(context, 
						(LockerConfig.StateGroupElement) element, res,
						locker_pkg, dragLayer);
				if (badge.isLoaded()) {
					dragLayer.addView(badge);
					dynamicWidgets.add(badge);
				}
			}
		}
		// Runs after the loop so that every indicator is present whatever the element order. With
		// no ActionElement2 in the config, actionBar is null here and wiring is skipped.
		if (actionBar != null) {
			actionBar.setListeners(indicators);
			actionBar.setCallback(listener);
		}
		// 0 is returned whatever happened to individual elements, because ones that fail to load
		// are only skipped.
		return 0;
	}

}
