package com.eltelin.lockmarket.ui;

import com.viewpagerindicator.LinePageIndicator;
import com.eltelin.lockmarket.adapter.PreviewAdapter;

final class PreviewActivity$4 implements PreviewAdapter.Callback {
	final PreviewActivity activity;
	private final LinePageIndicator indicator;
	
	PreviewActivity$4(PreviewActivity activity, LinePageIndicator indicator) {
		this.activity = activity;
		this.indicator = indicator;
	}

	@Override
	public final void onBitmapsLoaded() {
		if (activity.isActive) {
			indicator.notifyDataSetChanged();
		}
	}
}
