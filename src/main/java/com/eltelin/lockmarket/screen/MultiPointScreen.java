/*
 * Builds a lock screen on a MultiPointsDraglayer from a LockerConfig. buildChildren, run from the
 * constructor, creates the layer, walks the configured elements in order and turns each one into a
 * widget chosen by its simple class name. It attaches and registers the widgets that load. Some
 * elements also take a role on the layer through their tag: an action view can become its unlock
 * or game view, and a text view its hint view. After the loop the layer's drag listener is set
 * from the screen's listener field, and the method returns 0, or -1 if no layer exists.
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
import com.eltelin.lockmarket.widget.DragActionView;
import com.eltelin.lockmarket.widget.DragListener;
import com.eltelin.lockmarket.widget.NextAlarmLayout;
import com.eltelin.lockmarket.widget.ParticleLayout2;
import com.eltelin.lockmarket.widget.PlaceholderTextView;
import com.eltelin.lockmarket.widget.draglayer.MultiPointsDraglayer;

import java.util.ArrayList;

public class MultiPointScreen extends BaseScreen{
    
    private final static String TAG = MultiPointScreen.class.getSimpleName();
    

    public MultiPointScreen(Context context, LockerConfig config,
                            Resources r, String pkgName, 
                            ArrayList<RefreshListener> listeners,IndexListener  indexListener) {
        super(context, listeners, indexListener);
        // buildChildren creates the layer itself, so nothing on the layer is set up before this
        // call.
        int ret = buildChildren(config, r, pkgName);

        String message = "alice-------------MultiPointScreen ret = "+ret;
            if (ret < 0) {
                message = "alice-------------loaded   failed:   = "
                    + ret;
            }
        }

    @Override
    protected final int buildChildren(LockerConfig config,
                                Resources r, String pkgName) {
        // create drag layer for later uses
        dragLayer = new MultiPointsDraglayer(context);

        // Every later cast to MultiPointsDraglayer relies on the assignment just above; putting
        // another layer type there would throw ClassCastException at the first cast.
        if (null != dragLayer) {
            
            dragLayer.setClickable(true);

            for (BaseElement e : config.getElements()) {
                // Matching is by exact simple name ignoring case, so branch order does not change
                // the outcome: each element's name can equal at most one listed name, and an
                // unlisted type falls through with no widget.
                String type = e.getClass().getSimpleName();// 获取类的名称
            if (CountElement.class.getSimpleName()
                    .equalsIgnoreCase(type)) {
                // A CountElement produces no view; its data is handed to the layer to load the
                // wallpaper.
                CountElement ce = (CountElement) e;
                dragLayer.loadWallpaper(ce, r, pkgName);
            }

            else if (AnimActionElement.class.getSimpleName()
                    .equalsIgnoreCase(type)) {
                // The action view is built with the layer; a loaded one is attached, given drag
                // events and listed in elements.
                DragActionView iv = new DragActionView(context,
                        (AnimActionElement) e, r, pkgName, dragLayer);
                if (iv.isLoaded()) {
                    dragLayer.addView(iv);
                    dragLayer.addDragListener(iv);
                    elements.add(iv);
                }
                // The role check runs whatever the visibility. The literal is on the left, so a
                // null tag simply matches nothing.
                if ("state_unlock".equalsIgnoreCase(e.tag)) {
                    // Matching ignores case, so a tag of "State_Unlock" also makes this view the
                    // layer's unlock view, and with two such elements the layer receives both
                    // calls in config order.
                    MultiPointsDraglayer multiPointsDraglayer= (MultiPointsDraglayer)dragLayer;
                    multiPointsDraglayer.setUnlockView(iv);
                }

                else if ("state_game".equalsIgnoreCase(e.tag)) {
                    ((MultiPointsDraglayer)dragLayer).setGameView(iv);
                }
            }
            else if (TextElement.class.getSimpleName()
                    .equalsIgnoreCase(type)) {

                // A loaded text view joins the layer, its drag listeners and elements; the hint
                // role below is assigned whether or not it loaded.
                PlaceholderTextView pt = new PlaceholderTextView(
                        context, (TextElement) e, r, pkgName);
                if (pt.isLoaded()) {
                    dragLayer.addView(pt);
                    dragLayer.addDragListener(pt);
                    elements.add(pt);
                }
                // The tag is dereferenced here, so the null check is needed to avoid a
                // NullPointerException on elements with no tag.
                if (e.tag!=null && e.tag.equalsIgnoreCase("tip")) {
                    //加上提示文
                    ((MultiPointsDraglayer)dragLayer).setHintView(pt);
                }
            }else if (ImageElement.class.getSimpleName()
                    .equalsIgnoreCase(type)) {

                // Image elements become NextAlarmLayout views, attached and registered only when
                // loaded and not listed in elements.
                NextAlarmLayout nt = new NextAlarmLayout(
                        context, (ImageElement) e, r, pkgName);
                if (nt.isLoaded()) {
                    dragLayer.addView(nt);
                    dragLayer.addDragListener(nt);
                }
            }

            else if (ColorElement.class.getSimpleName().equalsIgnoreCase(type)) {
                // textItem keeps only the most recent ColorElement widget; earlier loaded ones
                // stay attached but lose this reference.
                textItem = new ClockView2(context, (ColorElement) e, r,
                        pkgName);
                if (textItem.isLoaded()) {
                    dragLayer.addView(textItem);
                    dragLayer.addDragListener(textItem);
                }
            }
                else if (ActionElement.class.getSimpleName()
                    .equalsIgnoreCase(type)) {

                // Action views are registered through the concrete layer's addDragListener, and
                // only when they loaded.
                DragListener v = new DragListener(context,
                        (ActionElement) e, r, pkgName);
                if (v.isLoaded()) {
                    dragLayer.addView(v);
                    ((MultiPointsDraglayer)dragLayer).addDragListener(v);
                    elements.add(v);
                }

            } else if (ParticleElement.class.getSimpleName().equalsIgnoreCase(type)) {
                // The particle layout is registered for drag events before the isLoaded check, so
                // an unloaded one still receives them while never being attached.
                ParticleLayout2 particle = new ParticleLayout2(context, (ParticleElement) e, r, pkgName);
                dragLayer.addDragListener(particle);
                if (particle.isLoaded()) {
                    dragLayer.addView(particle);

                }
            } else if(StateGroupElement.class.getSimpleName().equalsIgnoreCase(type))
            {

                // Badges are built with the layer, and loaded ones are attached and tracked in
                // dynamicWidgets without a drag-listener registration.
                BadgeWidget stateGroup = new BadgeWidget(context, (StateGroupElement) e, r, pkgName, dragLayer);
                if (stateGroup.isLoaded()) {
                    dragLayer.addView(stateGroup);
                    dynamicWidgets.add(stateGroup);
                }
            }
             else if (FormatImageElement.class.getSimpleName()
                    .equalsIgnoreCase(type)) {
                // hintItem is attached only, never registered as a drag listener. A later
                // FormatImageElement replaces the field.
                hintItem = new CallView(context, (FormatImageElement) e, r,
                        pkgName);
                if (hintItem.isLoaded()) {
                    dragLayer.addView(hintItem);
                }
            } else if (SrcTextElement.class.getSimpleName().equalsIgnoreCase(type)) {
                // gaugeItem is overwritten by each SrcTextElement in turn; every loaded AnimView
                // is attached and registered.
                gaugeItem = new AnimView(context, (SrcTextElement) e, r, pkgName);
                if (gaugeItem.isLoaded()) {
                    dragLayer.addView(gaugeItem);
                    dragLayer.addDragListener(gaugeItem);
                }
            } else if (SimpleTextElement.class.getSimpleName()
                    .equalsIgnoreCase(type)) {

                // iconItem likewise ends up holding the last SimpleTextElement widget in the
                // config.
                iconItem = new ClockWidget(context, (SimpleTextElement) e, r, pkgName);
                if (iconItem.isLoaded()) {
                    dragLayer.addView(iconItem);
                    dragLayer.addDragListener(iconItem);
                }

            }

        }

        ((MultiPointsDraglayer)dragLayer).setDragListener(listener);


            // The layer's drag listener is set just above from the inherited listener field, which
            // this class never assigns; 0 is returned whenever the layer exists, even if no
            // element loaded.
            return 0;
        }
        
        return -1;
    }
    
}
