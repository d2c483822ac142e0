package com.eltelin.lockmarket.ui;

import android.widget.Toast;

import com.eltelin.lockmarket.util.UnlockRemover;
import com.eltelin.unlock.babaqunaer.independent.R;

final class PreviewActivity$3 implements UnlockRemover.RemoveCallback {
	final PreviewActivity activity;
	
	PreviewActivity$3(PreviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onRemoveResult(boolean success) {
		if (success) {
			Toast.makeText(activity,
					R.string.uninstall_success, Toast.LENGTH_LONG)
					.show();
			activity.finish();
		} else {
			Toast.makeText(activity,
					R.string.uninstall_fail, Toast.LENGTH_LONG)
					.show();
		}
	}
}
