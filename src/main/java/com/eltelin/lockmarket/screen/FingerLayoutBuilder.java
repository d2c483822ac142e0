/*
 * Builds the fingerprint-style lock screen. buildChildren creates a FingerDraglayer, turns each
 * config element into a widget chosen by its class name, and adds the loaded widgets to the layer.
 * Action elements are also routed by their tag into named slots of the layer: the outer and inner
 * circles, three numbered circles, the door background and the light. After the loop, a
 * FingerProgress indicator is always appended and set as the layer's progress view. The inherited
 * listener then becomes the layer's callback. The constructor runs this build, so the screen is
 * complete when construction returns.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.config.LockerConfig.ActionElement;
import com.eltelin.lockmarket.config.LockerConfig.BaseElement;
import com.eltelin.lockmarket.config.LockerConfig.ColorElement;
import com.eltelin.lockmarket.config.LockerConfig.CountElement;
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
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.FingerDraglayer;
import com.eltelin.lockmarket.widget.draglayer.FingerProgress;

import java.util.ArrayList;

public final class FingerLayoutBuilder extends BaseScreen {

	public FingerLayoutBuilder(Context context, LockerConfig config,
			Resources resources, String themePacket,
			ArrayList<RefreshListener> refreshListeners , IndexListener indexListener) {
		super(context, refreshListeners , indexListener);
		// context is stored before buildChildren runs, because every widget constructor below
		// reads this field.
		this.context = context;
		if (buildChildren(config, resources, themePacket) < 0)
			return;

	}
	
	@Override
	protected int buildChildren(LockerConfig config, Resources resources,
			String themePacket) {
		// Unlike the shatter-layer builders in this package, this layer is not made clickable
		// here.
		dragLayer = new FingerDraglayer(context, resources, themePacket);
		if (dragLayer == null)
			return -1;

		// Elements are handled in config order. A branch matches when the runtime simple class
		// name equals its class name, ignoring case. Once a branch runs, no later branch is tried,
		// and elements of any other class are dropped.
		for (BaseElement ele : config.getElements()) {
			final String className = ele.getClass().getSimpleName();
			//文字类
			if (TextElement.class.getSimpleName().equalsIgnoreCase(className)) {
				final PlaceholderTextView item = new PlaceholderTextView(
						context, (TextElement) ele, resources, themePacket);
				if (!item.isLoaded())
					continue;
				dragLayer.addView(item);
				dragLayer.addDragListener(item);
				// Text widgets are the only widgets here that are a child, a drag listener and a
				// member of elements at once.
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
				// The field keeps the last ColorElement's view even when isBound fails. hintItem,
				// iconItem and gaugeItem are assigned the same way.
				textItem = new ClockView2(
						context, (ColorElement) ele, resources, themePacket);
				if (!textItem.isLoaded())
					continue;
				dragLayer.addView(textItem);
				dragLayer.addDragListener(textItem);
				continue;
			}
			
			//时间日历
			if(SimpleTextElement.class.getSimpleName().equalsIgnoreCase(className)){
				// Here the calendar widget is registered as a drag listener as well as added as a
				// child.
				iconItem = new ClockWidget(context, (SimpleTextElement)ele, resources, themePacket);
				if(!iconItem.isLoaded()) continue;
				dragLayer.addView(iconItem);
				dragLayer.addDragListener(iconItem);
				continue;
			}
			
			//电话
			if(FormatImageElement.class.getSimpleName().equalsIgnoreCase(className)){
				// The call view is added as a child only.
				hintItem = new CallView(context, (FormatImageElement)ele, resources, themePacket);
				if(!hintItem.isLoaded()) continue;
				dragLayer.addView(hintItem);
				continue;
			}
			
			//按钮组
			if (ActionElement.class.getSimpleName().equalsIgnoreCase(className)) {
				final DragListener item = new DragListener(context,
						(ActionElement) ele, resources, themePacket);
				// The load check guards only the adding of the view. The tag routing below runs in
				// either case, so the layer can receive a view that was never added as its child.
				if (item.isLoaded()) {
					dragLayer.addView(item);
					elements.add(item);
				}
				// 按元素名称把视图交给指纹拖拽层的对应位置
				if (ele.tag != null && ele.tag.equalsIgnoreCase("circle_out"))
					((FingerDraglayer)dragLayer).setCircleOut(item);
				// Tags are compared ignoring case, and each check stands alone. For example, a tag
				// "Circle_In" reaches setCircleIn. A null tag, or one such as "circle4", reaches
				// no slot, so the view is at most a plain child.
				if (ele.tag != null && ele.tag.equalsIgnoreCase("circle_in"))
					((FingerDraglayer)dragLayer).setCircleIn(item);
				if (ele.tag != null && ele.tag.equalsIgnoreCase("circle1"))
					((FingerDraglayer)dragLayer).setCircle1(item);
				if (ele.tag != null && ele.tag.equalsIgnoreCase("circle2"))
					((FingerDraglayer)dragLayer).setCircle2(item);
				if (ele.tag != null && ele.tag.equalsIgnoreCase("circle3"))
					((FingerDraglayer)dragLayer).setCircle3(item);
				if (ele.tag != null && ele.tag.equalsIgnoreCase("door_bg"))
					((FingerDraglayer)dragLayer).setDoorBackground(item);
				if (ele.tag != null && ele.tag.equalsIgnoreCase("light"))
					((FingerDraglayer)dragLayer).setLight(item);
				continue;
			}
			
			//变化文字
			if (SrcTextElement.class.getSimpleName().equalsIgnoreCase(className)) {
				// The animated view is added as a child and registered as a drag listener.
				gaugeItem = new AnimView(context,
						(SrcTextElement) ele, resources, themePacket);
				if (!gaugeItem.isLoaded())
					continue;
				dragLayer.addView(gaugeItem);
				dragLayer.addDragListener(gaugeItem);
				continue;
			}
			
			// 背景
			if (CountElement.class.getSimpleName().equalsIgnoreCase(className)) {
				final CountElement item = (CountElement) ele;
				// A background element creates no child. The layer loads its wallpaper from the
				// element instead.
				dragLayer.loadWallpaper(item, resources, themePacket);
				continue;
			}
			
			//粒子特效
			if (ParticleElement.class.getSimpleName()
					.equalsIgnoreCase(className)) {
				ParticleLayout2 item = new ParticleLayout2(context,
						(ParticleElement) ele, resources, themePacket);
				// The particle layout becomes a drag callback before its load check. It therefore
				// gets callbacks even when its view is not added.
				dragLayer.addDragCallback(item);
				if(!item.isLoaded()) continue;
				dragLayer.addView(item);
				continue;
			}
			
			if (StateGroupElement.class.getSimpleName()
					.equalsIgnoreCase(className)) {
				// The badge widget receives the layer itself and is tracked in dynamicWidgets.
				final BadgeWidget wd = new BadgeWidget(context,
						(StateGroupElement) ele, resources, themePacket, dragLayer);
				if (!wd.isLoaded())
					continue;
				dragLayer.addView(wd);
				dynamicWidgets.add(wd);
			}
		}
		// The indicator is created after the loop and added without any load check. It is
		// therefore the last child added, after every config element.
		final FingerProgress indicator = new FingerProgress(context, resources,themePacket);
		dragLayer.addView(indicator);
		((FingerDraglayer)dragLayer).setProgressView(indicator);
		((FingerDraglayer)dragLayer).setCallback(listener);
		// 0 is returned once the progress view and the callback are both set on the layer.
		return 0;
	}
}
