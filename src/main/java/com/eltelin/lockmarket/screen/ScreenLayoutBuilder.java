/*
 * Builds a lock screen from a LockerConfig by creating one SingleTrackDragLayer and walking the
 * config's elements in order. Each element becomes a widget chosen by its class name. Most widgets
 * are added to the layer both as views and as drag listeners; some are also kept in the inherited
 * elements list, and state groups go to dynamicWidgets. A wallpaper element configures the layer
 * itself rather than adding a view. All of this runs in the constructor, right after BaseScreen is
 * set up with the context, refresh list and index listener.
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
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.CursorView;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.SingleTrackDragLayer;

import java.util.ArrayList;

/**
 * 布局屏幕封装类
 */
public final class ScreenLayoutBuilder extends BaseScreen {

    /**
     * 构造方法
     *
     * @param context         上下文
     * @param config          配置文件
     * @param resources       资源文件
     * @param autoRefreshList 需要自动刷新的列表
     */
    public ScreenLayoutBuilder(Context context, LockerConfig config, Resources resources, String packageName, ArrayList<RefreshListener> autoRefreshList, IndexListener listener) {
        // The base constructor runs first, as Java requires; buildChildren then reads context and
        // listener and fills collections from BaseScreen.
        super(context, autoRefreshList, listener);
        int errorCode = buildChildren(config, resources, packageName);
        if (errorCode < 0) {
        }
    }

    /**
     * 加载子视图并添加到屏幕
     *
     * @param config      配置文件
     * @param resources   资源文件
     * @param packageName 包名
     * @return 错误码
     */
    @Override
    protected final int buildChildren(LockerConfig config, Resources resources, String packageName) {
        // 创建拖动层
        dragLayer = new SingleTrackDragLayer(context);
        if (null == dragLayer) {
            return -1;
        }

        dragLayer.setClickable(true);

        // 向拖动层添加子视图
        for (BaseElement be : config.getElements()) {
            // Dispatch compares simple class names ignoring case rather than using instanceof, so
            // a subclass of one of these element types matches no branch and is skipped silently.
            final String classStr = be.getClass().getSimpleName();
            // --------------------------- 文本控件 --------------------------
            if (TextElement.class.getSimpleName().equalsIgnoreCase(classStr)) {
                LockerConfig.TextElement textElement = (LockerConfig.TextElement) be;
                PlaceholderTextView item = new PlaceholderTextView(context, textElement, resources, packageName);
                // A widget that failed to load is dropped entirely: it is neither shown nor
                // listening for drags.
                if (item.isLoaded()) {
                    dragLayer.addView(item);
                    dragLayer.addDragListener(item);
                    elements.add(item);
                }
            }
            // --------------------------- 图片控件 --------------------------
            else if (ImageElement.class.getSimpleName().equalsIgnoreCase(classStr)) {
                // Image widgets are shown and receive drag events but, unlike text widgets, are
                // not kept in elements.
                NextAlarmLayout item = new NextAlarmLayout(context, (ImageElement) be, resources, packageName);
                if (item.isLoaded()) {
                    dragLayer.addView(item);
                    dragLayer.addDragListener(item);
                }
            }
            // --------------------------- 显示时间控件 --------------------------
            else if (ColorElement.class.getSimpleName().equalsIgnoreCase(classStr)) {
                // textItem, iconItem and gaugeItem are inherited fields, so a later element of the
                // same type replaces the earlier reference while both views stay on the layer.
                textItem = new ClockView2(context, (ColorElement) be, resources, packageName);
                if (textItem.isLoaded()) {
                    dragLayer.addView(textItem);
                    dragLayer.addDragListener(textItem);
                }
            }
            // --------------------------- 小时钟 --------------------------
            else if (SimpleTextElement.class.getSimpleName().equalsIgnoreCase(classStr)) {
                iconItem = new ClockWidget(context, (SimpleTextElement) be, resources, packageName);
                if (iconItem.isLoaded()) {
                    dragLayer.addView(iconItem);
                    dragLayer.addDragListener(iconItem);
                }
            }
            // --------------------------- 可拖动的Action控件 --------------------------
            else if (ActionElement.class.getSimpleName().equalsIgnoreCase(classStr)) {
                ActionElement actionElement = (ActionElement) be;
                DragListener item = new DragListener(context, actionElement, resources, packageName);
                if (item.isLoaded()) {
                    dragLayer.addView(item);
                    ((SingleTrackDragLayer) dragLayer).addDragListener(item);
                    elements.add(item);
                }
            }
            // --------------------------- 禁区控件　--------------------------------
            else if (RestrictedAreaElement.class.getSimpleName().equalsIgnoreCase(classStr)) {
                CursorView item = new CursorView(context, (RestrictedAreaElement) be, resources, packageName);
                if (item.isLoaded()) {
                    // The restricted-area widget is made clickable and receives the drag layer
                    // after being added to it and before being registered as a listener.
                    item.setClickable(true);
                    dragLayer.addView(item);
                    item.setDragLayer((SingleTrackDragLayer) dragLayer);
                    dragLayer.addDragListener(item);
                    elements.add(item);
                }
            }
            // --------------------------- 带动画的ACTION控件 --------------------------
            else if (AnimActionElement.class.getSimpleName().equalsIgnoreCase(classStr)) {
                // Animated action widgets receive the layer at construction and, once loaded, the
                // screen's IndexListener as their drop listener; this is the only branch that
                // wires listener into a widget.
                DragActionView item = new DragActionView(context, (AnimActionElement) be, resources, packageName, dragLayer);
                if (item.isLoaded()) {
                    dragLayer.addView(item);
                    dragLayer.addDragListener(item);
                    elements.add(item);
                    item.setOnDropListener(listener);
                }
            }
            else if (SrcTextElement.class.getSimpleName().equalsIgnoreCase(classStr)) {
                gaugeItem = new AnimView(context, (SrcTextElement) be, resources, packageName);
                if (gaugeItem.isLoaded()) {
                    dragLayer.addView(gaugeItem);
                    dragLayer.addDragListener(gaugeItem);
                }
            }
            // ---------------------------   WALLPAPER --------------------------
            else if (CountElement.class.getSimpleName().equalsIgnoreCase(classStr)) {
                CountElement bgEl = (LockerConfig.CountElement) be;
                // The wallpaper element creates no widget; the layer loads it using resources and
                // packageName.
                dragLayer.loadWallpaper(bgEl, resources, packageName);
            }
            // ---------------------------   PARTICLE --------------------------
            else if (ParticleElement.class.getSimpleName().equalsIgnoreCase(classStr)) {
                ParticleLayout2 item = new ParticleLayout2(context, (LockerConfig.ParticleElement) be, resources, packageName);

                // Unlike the other branches, the particle widget is registered as a drag listener
                // before its load check, so it listens even when it is not shown.
                dragLayer.addDragListener(item);
                if (item.isLoaded()) {
                    dragLayer.addView(item);
                }
            }
            // 加载状态组
            else if (StateGroupElement.class.getSimpleName().equalsIgnoreCase(classStr)) {
                // State-group widgets get the layer but are not registered as drag listeners, and
                // they are tracked in dynamicWidgets instead of elements.
                BadgeWidget item = new BadgeWidget(context, (StateGroupElement) be, resources, packageName, dragLayer);
                if (item.isLoaded()) {
                    dragLayer.addView(item);
                    dynamicWidgets.add(item);
                }
            }

        }
        // Elements matching no branch are ignored, and the method returns 0 whenever the layer
        // exists.
        return 0;
    }
}
