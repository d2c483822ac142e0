/*
 * Builds a lock screen on a SingleTrackDragLayer that buildChildren itself creates. Each
 * recognised LockerConfig element becomes a widget that is added to the layer and recorded in the
 * inherited lists and fields. Action and restricted-area widgets are also sorted by tag into the
 * layer's frames and animViews lists. A TudingElement becomes the layer's click listener, and a
 * TextAnimElement becomes a WeatherView kept in a field. That WeatherView's handler receives
 * delayed messages when the screen attaches to and detaches from a window.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.weather.WeatherView;
import com.eltelin.lockmarket.widget.AnimView;
import com.eltelin.lockmarket.widget.BadgeWidget;
import com.eltelin.lockmarket.widget.ButtonWidget;
import com.eltelin.lockmarket.widget.CallView;
import com.eltelin.lockmarket.widget.ClickListener;
import com.eltelin.lockmarket.widget.ClockView;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.SingleTrackDragLayer;

import java.util.ArrayList;

/**
 * @desc 四层滑动解锁形式2
 */
public final class FourSlidingLockScreen2 extends BaseScreen {
    /**
     * Field initializers run right after super returns and before the constructor calls
     * buildChildren, so this null never overwrites the view assigned there.
     */
    private WeatherView weatherWidget = null;

    public FourSlidingLockScreen2(Context context, LockerConfig config,
                                  Resources resources, String respath, ArrayList<RefreshListener> listeners, IndexListener indexListener) {
        super(context, listeners, indexListener);
        // buildChildren both creates and fills the layer, so no layer exists until this call
        // returns.
        int reuslt = buildChildren(config, resources, respath);
        if (reuslt < 0) {
        }
    }

    @Override
    protected final int buildChildren(LockerConfig config, Resources resources,
                                      String pName) {
        // The layer is created here rather than in the constructor, so each call replaces any
        // earlier layer.
        dragLayer = new SingleTrackDragLayer(context);
        if (dragLayer == null) {
            return -1;
        } else {
            dragLayer.setClickable(true);

            // Elements are matched by simple class name, ignoring case, and handled in config
            // order; an element type with no branch is skipped.
            for (LockerConfig.BaseElement item : config.getElements()) {
                String name = item.getClass().getSimpleName();
                if (LockerConfig.TextElement.class.getSimpleName().equalsIgnoreCase(name)) {//文字
                    PlaceholderTextView textView = new PlaceholderTextView(context, (LockerConfig.TextElement) item, resources, pName);
                    if (textView.isLoaded()) {
                        dragLayer.addView(textView);
                        dragLayer.addDragCallback(textView);
                        elements.add(textView);
                    }
                } else if (LockerConfig.ImageElement.class.getSimpleName().equalsIgnoreCase(name)) {//闹钟
                    NextAlarmLayout au = new NextAlarmLayout(context, (LockerConfig.ImageElement) item, resources, pName);
                    if (au.isLoaded()) {
                        dragLayer.addView(au);
                        dragLayer.addDragCallback(au);
                    }
                } else if (LockerConfig.ColorElement.class.getSimpleName().equalsIgnoreCase(name)) {//时钟
                    // This branch and the next three store into inherited fields, so the last
                    // matching element of each type is the one kept.
                    textItem = new ClockView2(context, (LockerConfig.ColorElement) item, resources, pName);
                    if (textItem.isLoaded()) {
                        dragLayer.addView(textItem);
                        dragLayer.addDragCallback(textItem);
                    }
                } else if (LockerConfig.SimpleTextElement.class.getSimpleName().equalsIgnoreCase(name)) {//日期
                    iconItem = new ClockWidget(context, (LockerConfig.SimpleTextElement) item, resources, pName);
                    if (iconItem.isLoaded()) {
                        dragLayer.addView(iconItem);
                        dragLayer.addDragCallback(iconItem);
                    }
                } else if (LockerConfig.FormatImageElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    // Added to the layer but given no drag callback.
                    hintItem = new CallView(context, (LockerConfig.FormatImageElement) item, resources, pName);
                    if (hintItem.isLoaded()) {
                        dragLayer.addView(hintItem);
                    }
                } else if (LockerConfig.ActionElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    DragListener dl = new DragListener(context, (LockerConfig.ActionElement) item, resources, pName);
                    // Tags are read before isLoaded is checked, so a view can enter frames or
                    // animViews without being added to the layer. TextUtils.isEmpty covers both
                    // null and an empty tag. A non-String tag makes the cast throw
                    // ClassCastException. A drawable_anim tag goes only to frames, and an anim tag
                    // only to animViews.
                    Object tag = dl.getTag();
                    String temp = (String) tag;
                    if (!TextUtils.isEmpty(temp) && temp.equals("drawable_anim")) {
                        ((SingleTrackDragLayer) dragLayer).frames.add(dl);
                    } else if (!TextUtils.isEmpty(temp) && temp.equals("anim")) {
                        ((SingleTrackDragLayer) dragLayer).animViews.add(dl);
                    }
                    // A DragListener is registered as the layer's drag listener but is given no
                    // addDragCallback here.
                    if (dl.isLoaded()) {
                        dragLayer.addView(dl);
                        ((SingleTrackDragLayer) dragLayer).addDragListener(dl);
                        elements.add(dl);
                    }
                } else if (LockerConfig.RestrictedAreaElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    ButtonWidget bw = new ButtonWidget(context, (LockerConfig.RestrictedAreaElement) item, resources, pName);
                    Object tag = bw.getTag();
                    String temp = (String) tag;
                    // Only the anim tag is recognised for buttons, and only animViews receives
                    // them.
                    if (!TextUtils.isEmpty(temp) && temp.equals("anim")) {
                        ((SingleTrackDragLayer) dragLayer).animViews.add(bw);
                    }
                    // Here a loaded ButtonWidget is also registered as a drag callback.
                    if (bw.isLoaded()) {
                        bw.setClickable(true);
                        dragLayer.addView(bw);
                        bw.setDragLayer((SingleTrackDragLayer) dragLayer);
                        dragLayer.addDragCallback(bw);
                        elements.add(bw);
                    }
                } else if (LockerConfig.AnimActionElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    DragActionView dav = new DragActionView(context, (LockerConfig.AnimActionElement) item, resources, pName, dragLayer);
                    if (dav.isLoaded()) {
                        dragLayer.addView(dav);
                        dragLayer.addDragCallback(dav);
                        elements.add(dav);
                        dav.setOnDropListener(listener);
                    }
                } else if (LockerConfig.SrcTextElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    gaugeItem = new AnimView(context, (LockerConfig.SrcTextElement) item, resources, pName);
                    if (gaugeItem.isLoaded()) {
                        dragLayer.addView(gaugeItem);
                        dragLayer.addDragCallback(gaugeItem);
                    }
                } else if (LockerConfig.CountElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    LockerConfig.CountElement ce = (LockerConfig.CountElement) item;
                    dragLayer.loadWallpaper(ce, resources, pName);
                } else if (LockerConfig.ParticleElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    ParticleLayout2 pl = new ParticleLayout2(context, (LockerConfig.ParticleElement) item, resources, pName);
                    dragLayer.addDragCallback(pl);
                    if (pl.isLoaded()) {
                        dragLayer.addView(pl);
                    }
                } else if (LockerConfig.StateGroupElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    BadgeWidget badge = new BadgeWidget(context, (LockerConfig.StateGroupElement) item, resources, pName, dragLayer);
                    if (badge.isLoaded()) {
                        dragLayer.addView(badge);
                        dynamicWidgets.add(badge);
                    }
                } else if (LockerConfig.TudingElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    // Added and set as the layer's click listener without any loaded check.
                    ClickListener cl = new ClickListener(context, (LockerConfig.TudingElement) item, resources, pName);
                    dragLayer.addView(cl);
                    ((SingleTrackDragLayer) dragLayer).setClickListener(cl);
                } else if (LockerConfig.TextAnimElement.class.getSimpleName().equalsIgnoreCase(name)) {
                    // The view is kept in weatherWidget even when it is not ready. The attach and
                    // detach messages are still sent to it, though it was never added to the
                    // layer.
                    weatherWidget = new WeatherView(context, (LockerConfig.TextAnimElement) item, resources, pName);
                    // This widget is gated on isReady rather than isLoaded.
                    if (weatherWidget.isReady()) {
                        dragLayer.addView(weatherWidget);
                    }
                } else if (LockerConfig.ElementGroup.class.getSimpleName().equalsIgnoreCase(name)) {
                    // An ElementGroup becomes a ClockView, kept in badgeItem and given no drag
                    // callback.
                    badgeItem = new ClockView(context,
                            (LockerConfig.ElementGroup) item, resources, pName);
                    if (badgeItem.isLoaded()) {
                        dragLayer.addView(badgeItem);
                    }
                }
            }
        }
        // Returned whenever the layer exists, even if every element was skipped.
        return 0;

    }

    /**
     * Posts message 1 to the WeatherView's handler 500 ms after attaching; nothing is sent if the
     * config had no TextAnimElement.
     */
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (weatherWidget != null) weatherWidget.handler.sendEmptyMessageDelayed(1, 500);
    }

    /**
     * Posts message 2 500 ms after detaching. If detach follows attach within 500 ms, both
     * messages are still queued. Message 1 runs first because it was posted earlier with the same
     * delay.
     */
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (weatherWidget != null) weatherWidget.handler.sendEmptyMessageDelayed(2, 500);
    }
}
