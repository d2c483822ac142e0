/*
 * Builds a lock screen on a DivisionDraglayer from the elements listed in a LockerConfig. The
 * constructor calls buildChildren. buildChildren scans the elements in order, picks a widget type
 * by the element's simple class name, and adds each widget that loads to the layer. Most widgets
 * are also registered as drag listeners or stored in the inherited elements or dynamicWidgets
 * lists. FrameAnimElement entries become FlipLayout views that receive progress callbacks from the
 * layer.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.ProgressListener;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.widget.AnimView;
import com.eltelin.lockmarket.widget.BadgeWidget;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.FlipLayout;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.DivisionDraglayer;

import java.util.ArrayList;

public final class DivisionScreen extends BaseScreen {
	
	public DivisionScreen(Context context, LockerConfig config, Resources res, String locker_pkg, ArrayList<RefreshListener> refreshCallback, IndexListener index) {
		super(context, refreshCallback, index);
		// buildChildren runs after super(...), so the inherited lists and fields it writes are
		// already in the state the superclass constructor leaves them.
		int error_code = buildChildren(config, res, locker_pkg);
		if(error_code < 0){
		}
	}
	
	

	@Override
	protected final int buildChildren(LockerConfig config, Resources res,
			String locker_pkg) {
		// 二、建立dragLayer
		dragLayer = new DivisionDraglayer(context);
		if(dragLayer == null){
			return -1;
		}

		dragLayer.setClickable(true);
		// 开始遍历所有的Elements
		ArrayList<LockerConfig.BaseElement> elements_list = config.getElements(); 
		// Config order is drawing order: each loaded view is appended, so later entries appear on
		// top. An empty element list yields an empty layer and a result of 0.
		for(LockerConfig.BaseElement element : elements_list){
			
			// Only the nested element classes named in the branches below match, by simple name
			// and ignoring case; any other type is skipped without error.
			String type = element.getClass().getSimpleName();
			//文本组件
			if(LockerConfig.TextElement.class.getSimpleName().equalsIgnoreCase(type)){
				// Each widget is kept only when isLoaded is true; a failed one is discarded.
				PlaceholderTextView v = new PlaceholderTextView(context, (LockerConfig.TextElement)element, res, locker_pkg);
				if(v.isLoaded()){
					dragLayer.addView(v);
					dragLayer.addDragListener(v);
					elements.add(v);
				}
				continue;
			}
			//闹钟组件
			if(LockerConfig.ImageElement.class.getSimpleName().equalsIgnoreCase(type)){
				NextAlarmLayout v = new NextAlarmLayout(context, (LockerConfig.ImageElement)element, res, locker_pkg);
				if(v.isLoaded()){
				dragLayer.addView(v);
				dragLayer.addDragListener(v);
				}
				continue;
			}
			//时钟组件
			if(LockerConfig.ColorElement.class.getSimpleName().equalsIgnoreCase(type)){
			// A second ColorElement replaces textItem, so the field keeps the last one seen, even
			// one that did not load; the same holds for iconItem and gaugeItem.
			textItem = new ClockView2(context, (LockerConfig.ColorElement)element, res, locker_pkg);
				if (textItem.isLoaded()) {
					dragLayer.addView(textItem);
					dragLayer.addDragListener(textItem);
				}
				continue;
			}
			//数字组件
			if(LockerConfig.SimpleTextElement.class.getSimpleName().equalsIgnoreCase(type)){
				iconItem = new ClockWidget(context, (LockerConfig.SimpleTextElement)element, res, locker_pkg);
				if(iconItem.isLoaded()){
				dragLayer.addView(iconItem);
				dragLayer.addDragListener(iconItem);
				}
				continue;
			}
			//指示箭头
			if(LockerConfig.ActionElement.class.getSimpleName().equalsIgnoreCase(type)){
				// The cast to DivisionDraglayer is safe because this method assigned that type to
				// dragLayer above.
				DragListener v = new DragListener(context, (LockerConfig.ActionElement)element, res, locker_pkg);
				if(v.isLoaded()){
					dragLayer.addView(v);
					((DivisionDraglayer)dragLayer).addDragListener(v);
					elements.add(v);
				}
				continue;
			}
			//自定义点击区域
			if(LockerConfig.RestrictedAreaElement.class.getSimpleName().equalsIgnoreCase(type)){
				ButtonWidget v = new ButtonWidget(context, (LockerConfig.RestrictedAreaElement)element, res, locker_pkg);
				if(v.isLoaded()){
					v.setClickable(true);
					dragLayer.addView(v);
					// The layer is given to the button only after the button has been added to it,
					// then the button is registered as a drag listener.
					v.setDragLayer((DivisionDraglayer)dragLayer);
					dragLayer.addDragListener(v);
					elements.add(v);
				}
				continue;
			}
			//拖动动画
			if(LockerConfig.AnimActionElement.class.getSimpleName().equalsIgnoreCase(type)){
				DragActionView v = new DragActionView(context, 
						(LockerConfig.AnimActionElement)element, 
						res, 
						locker_pkg,
						dragLayer);
				//如果初始化view失败了
				if(!v.isLoaded()){ 
					continue;
				}
				dragLayer.addView(v);
				dragLayer.addDragListener(v);
				elements.add(v);
				
				// Only a loaded, added action view gets the inherited listener as its drop
				// listener.
				v.setOnDropListener(listener);
				continue;
			}
			//骨架+动画
			if(LockerConfig.SrcTextElement.class.getSimpleName().equalsIgnoreCase(type)){
				gaugeItem = new AnimView(context, (LockerConfig.SrcTextElement)element, res, locker_pkg);
				if(gaugeItem.isLoaded()){
				dragLayer.addView(gaugeItem);
				dragLayer.addDragListener(gaugeItem);
				}
				continue;
			}
			
			//背景
			if(LockerConfig.CountElement.class.getSimpleName().equalsIgnoreCase(type)){
				LockerConfig.CountElement e = (LockerConfig.CountElement)element;
				dragLayer.loadWallpaper(e, res, locker_pkg);
				continue;
			}
			
			//粒子
			if(LockerConfig.ParticleElement.class.getSimpleName()
					.equalsIgnoreCase(type)){
				ParticleLayout2 layer = new ParticleLayout2(context,
						(LockerConfig.ParticleElement) element, res,
						locker_pkg);
				// The particle layout is registered before isLoaded is checked, so it gets drag
				// callbacks even when it is not added as a view.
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
				// registration. The continue that follows is needed because another branch comes
				// after this one.
				BadgeWidget badge = new BadgeWidget(context, 
						(LockerConfig.StateGroupElement) element, res,
						locker_pkg, dragLayer);
				if (badge.isLoaded()) {
					dragLayer.addView(badge);
					dynamicWidgets.add(badge);
				}
				continue;
			}
			
			//流动动画
			if (LockerConfig.FrameAnimElement.class.getSimpleName()
					.equalsIgnoreCase(type)) {
				// The layout is cast to ProgressListener and registered only after it loads, so an
				// unloaded one receives no callbacks.
				FlipLayout label = new FlipLayout(context, (LockerConfig.FrameAnimElement) element, res, locker_pkg);
				if (label.isLoaded()) {
					// The view is added to the layer before it is registered.
					dragLayer.addView(label);
					((DivisionDraglayer)dragLayer).addDragCallback((ProgressListener) label);
				}
			}
		}
		// Failed elements do not change the outcome; 0 is returned after the loop.
		return 0;
	}
}
