/*
 * Builds a lock screen on a CardDragLayer from a LockerConfig's elements. The constructor hands
 * the config to buildChildren. buildChildren walks the element list once, chooses a widget by the
 * element's simple class name, and adds each widget that loads to the layer. Most widgets are also
 * registered as drag listeners or kept in the inherited elements or dynamicWidgets lists. Each
 * clickable area additionally becomes a card of the layer, in config order.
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
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.CardDragLayer;

import java.util.ArrayList;

public final class CardScreen extends BaseScreen {

	public CardScreen(Context context, LockerConfig config, Resources res,
			String locker_pkg, ArrayList<RefreshListener> refreshCallback, IndexListener index) {
		super(context, refreshCallback, index);
		// buildChildren is called only after super(...) has run, so the inherited collections it
		// appends to are already set up by the superclass.
		int error_code = buildChildren(config, res, locker_pkg);
		if (error_code < 0) {
		}
	}

	@Override
	protected final int buildChildren(LockerConfig config, Resources res,
			String locker_pkg) {
		// 二、建立dragLayer
		dragLayer = new CardDragLayer(context);
		if (dragLayer == null) {
			return -1;
		}

		dragLayer.setClickable(true);
		// 开始遍历所有的Elements
		ArrayList<LockerConfig.BaseElement> elements_list = config.getElements();
		// Views are appended in config order, so later entries sit above earlier ones. With no
		// elements the layer stays empty and 0 is still returned.
		for (LockerConfig.BaseElement element : elements_list) {

			// Matching is by simple class name, ignoring case, against the nested element classes
			// below; an unmatched type runs through every branch and is silently skipped.
			String type = element.getClass().getSimpleName();
			// 文本组件
			if (LockerConfig.TextElement.class.getSimpleName()
					.equalsIgnoreCase(type)) {
				// Each branch adds its widget only when isLoaded is true; otherwise the widget is
				// dropped.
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
				// textItem holds only the most recent ColorElement widget, loaded or not; a later
				// entry of the same type replaces it, and iconItem and gaugeItem work the same
				// way.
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
				iconItem = new ClockWidget(context, (LockerConfig.SimpleTextElement) element,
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
				// The cast holds because dragLayer was assigned a CardDragLayer earlier in this
				// method.
				DragListener v = new DragListener(
						context, (LockerConfig.ActionElement) element, res,
						locker_pkg);
				if (v.isLoaded()) {
					dragLayer.addView(v);
					((CardDragLayer) dragLayer)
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
						// The button gets the layer after being added as its child. addCard
						// follows the drag listener registration, so cards are added in the order
						// their elements appear in the config.
						v.setDragLayer((CardDragLayer) dragLayer);
						dragLayer.addDragListener(v);
						((CardDragLayer) dragLayer).addCard(v);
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
				
				// The drop listener is attached only to an action view that loaded and was added.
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
				// The particle layout becomes a drag callback even if it fails to load; only its
				// addView depends on isLoaded.
				dragLayer.addDragCallback(layer);
				if(layer.isLoaded()){
				dragLayer.addView(layer);
				}
				continue;
			}
			
			//状态机
			if (LockerConfig.StateGroupElement.class.getSimpleName()
					.equalsIgnoreCase(type)) {
				// Badges are stored in dynamicWidgets rather than elements, with no drag listener
				// registration. No continue follows because this is the last branch.
				BadgeWidget badge = new BadgeWidget(context, 
						(LockerConfig.StateGroupElement) element, res,
						locker_pkg, dragLayer);
				if (badge.isLoaded()) {
					dragLayer.addView(badge);
					dynamicWidgets.add(badge);
				}
			}
		}
		// Elements that fail to load are skipped without affecting the result, which is always 0
		// here.
		return 0;
	}

}
