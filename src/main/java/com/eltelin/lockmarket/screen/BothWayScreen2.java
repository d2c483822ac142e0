/*
 * Builds a lock screen by turning each configured element into a widget on a SharpDragLayer. The
 * constructor hands the config to buildChildren, which walks config.getElements() in order and
 * picks a widget class from the element's simple class name. Widgets that report isLoaded() are
 * attached, and most of them are also registered as drag listeners on the layer. Several widgets
 * are also passed to addExtraView, and after the loop the layer gets the screen's listener. The
 * int result is 0 when the layer exists and -1 otherwise, which the constructor tests with ret <
 * 0.
 */
package com.eltelin.lockmarket.screen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.config.LockerConfig.ActionElement;
import com.eltelin.lockmarket.config.LockerConfig.BaseElement;
import com.eltelin.lockmarket.config.LockerConfig.ColorElement;
import com.eltelin.lockmarket.config.LockerConfig.CountElement;
import com.eltelin.lockmarket.config.LockerConfig.ImageElement;
import com.eltelin.lockmarket.config.LockerConfig.SimpleTextElement;
import com.eltelin.lockmarket.config.LockerConfig.SrcTextElement;
import com.eltelin.lockmarket.config.LockerConfig.StateGroupElement;
import com.eltelin.lockmarket.config.LockerConfig.TextAnimElement;
import com.eltelin.lockmarket.config.LockerConfig.TextElement;
import com.eltelin.lockmarket.drag.IndexListener;
import com.eltelin.lockmarket.drag.RefreshListener;
import com.eltelin.lockmarket.widget.AnimView;
import com.eltelin.lockmarket.widget.BadgeWidget;
import com.eltelin.lockmarket.widget.ClockView2;
import com.eltelin.lockmarket.widget.ClockWidget;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.SharpDragLayer;

import java.util.ArrayList;

public final class BothWayScreen2 extends BaseScreen {
    public BothWayScreen2(Context context, LockerConfig config, Resources r, String pkgName,
                          ArrayList<RefreshListener> listeners, IndexListener indexListener) {
        super(context, listeners, indexListener);
        // buildChildren runs inside the constructor, so everything it touches (context, elements,
        // dynamicWidgets, listener) must be ready once super(...) returns.
        int ret = buildChildren(config, r, pkgName);
        if (ret < 0) {
            String message = "bruno-------------BothWayScreen loaded   failed:   = "
                    + ret;
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected final int buildChildren(LockerConfig config, Resources r, String pkgName) {
        // The layer is created inside buildChildren, so each call starts from a fresh layer, and
        // every widget below is attached to this one instance.
        dragLayer = new SharpDragLayer(context, r, pkgName);
        if (null != dragLayer) {
            dragLayer.setClickable(true);
            
            for (BaseElement e : config.getElements()) {
                // Dispatch compares exact simple names ignoring case, so a subclass of an element
                // type with a different name, say MyTextElement extends TextElement, matches no
                // branch and is skipped without error, as is any unlisted type.
                String type = e.getClass().getSimpleName();// 获取类的名称
            
            if (TextElement.class.getSimpleName()
                        .equalsIgnoreCase(type)) {

                    PlaceholderTextView pt = new PlaceholderTextView(
                            context, (TextElement) e, r, pkgName);;
                            // Only a loaded view is attached, given drag events and kept in
                            // elements; an unloaded one never becomes a child of the layer.
                            if (pt.isLoaded()) {
                                dragLayer.addView(pt);
                                dragLayer.addDragListener(pt);
                                elements.add(pt);
                            }

                            // The shadow and the addExtraView registration run whether or not the
                            // view loaded, so the layer's extra views can include a widget that
                            // was never attached.
                            pt.setShadowLayer(1.5f,0.0f,1.0f,Color.BLACK);
                            ((SharpDragLayer)dragLayer).addExtraView(pt);
                            

                } else if (ImageElement.class.getSimpleName()
                        .equalsIgnoreCase(type)) {
                    NextAlarmLayout nt = new NextAlarmLayout(
                            context, (ImageElement) e, r, pkgName);
                    if (nt.isLoaded()) {
                        dragLayer.addView(nt);
                        dragLayer.addDragListener(nt);
                    }

                } else if (ColorElement.class.getSimpleName().equalsIgnoreCase(type)) {
                    // textItem is a single field, so with two ColorElements both loaded views are
                    // attached but only the second stays reachable through textItem; addExtraView
                    // below also runs for an unloaded view.
                    textItem = new ClockView2(context, (ColorElement) e, r,
                            pkgName);
                    if (textItem.isLoaded()) {
                        dragLayer.addView(textItem);
                        dragLayer.addDragListener(textItem);
                    }
                    ((SharpDragLayer)dragLayer).addExtraView(textItem);
                } else if (SimpleTextElement .class.getSimpleName().equalsIgnoreCase(type)) {
                    // As with textItem, a later SimpleTextElement replaces iconItem, and the
                    // shadow and extra-view steps run even if the widget did not load.
                    iconItem = new ClockWidget(context, (SimpleTextElement) e, r, pkgName);
                    if (iconItem.isLoaded()) {
                        dragLayer.addView(iconItem);
                        dragLayer.addDragListener(iconItem);
                    }
                    iconItem.setShadowLayer(1.5f,0.0f,1.0f,Color.BLACK);
                    ((SharpDragLayer)dragLayer).addExtraView(iconItem);
                    
                } else if (ActionElement.class.getSimpleName()
                        .equalsIgnoreCase(type)) {

                    // Unlike the other widgets in this method, the DragListener view is attached
                    // and kept in elements but is not passed to addDragListener.
                    DragListener dl = new DragListener(context,
                            (ActionElement) e, r, pkgName);

                    if (dl.isLoaded()) {
                        dragLayer.addView(dl);
                        elements.add(dl);
                    }
                } else if (SrcTextElement.class.getSimpleName().equalsIgnoreCase(type)) {
                    // gaugeItem holds only the most recent AnimView, and it is handed to
                    // addExtraView whatever its loaded state.
                    gaugeItem = new AnimView(context, (SrcTextElement) e, r, pkgName);
                    if (gaugeItem.isLoaded()) {
                        dragLayer.addView(gaugeItem);
                        dragLayer.addDragListener(gaugeItem);
                    }
                    ((SharpDragLayer)dragLayer).addExtraView(gaugeItem);
                } else if (CountElement.class.getSimpleName()
                        .equalsIgnoreCase(type)) {
                    // A CountElement produces no view; instead the layer loads its wallpaper from
                    // it, and with several such elements each one is passed to the same layer in
                    // config order.
                    CountElement ce = (CountElement)e;
                   dragLayer.loadWallpaper(ce, r, pkgName);
                
                }else if(StateGroupElement.class.getSimpleName().equalsIgnoreCase(type))
                {
                    
                    // The badge is built with the layer itself, is attached and tracked in
                    // dynamicWidgets only when loaded, but is registered as a drag listener either
                    // way.
                    BadgeWidget stateGroup = new BadgeWidget(context, (StateGroupElement) e, r, pkgName, dragLayer);
                    if (stateGroup.isLoaded()) {
                        dragLayer.addView(stateGroup);
                        dynamicWidgets.add(stateGroup);
                    }
                    ((SharpDragLayer)dragLayer).addDragListener(stateGroup);
                }else if (TextAnimElement.class.getSimpleName().equalsIgnoreCase(type)){
                    // nothing is built for this element type
                }
           
        }
        
        ((SharpDragLayer)dragLayer).setDragListener(listener);
            // Reached once the layer exists, regardless of how many elements loaded, so a config
            // whose widgets all fail still returns 0.
            return 0;
        }

        return -1;
        
    }


}
