/*
 * DelayedAnimView adds nothing of its own to DragListener: its one constructor hands the context,
 * action element, resources and package name straight to the superclass.
 */
package com.eltelin.lockmarket.widget;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.config.LockerConfig;

public final class DelayedAnimView extends DragListener {
	
	public DelayedAnimView(Context context, LockerConfig.ActionElement config,
			Resources resources, String packageName) {
		super(context, config, resources, packageName);
	}


}
