package com.eltelin.lockmarket.ui;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;

import com.eltelin.lockmarket.screen.AllRangeScreen2;
import com.eltelin.lockmarket.screen.BaseScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The preview shows the built-in theme on the screen the lock shows for its locker type, and
 * BACK leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class YLLockScreenPreviewActivityTest {

    @Test
    public void previewShowsTheLocksScreenForTheBuiltInThemeAndBackLeaves() {
        YLLockScreenPreviewActivity preview = Robolectric.buildActivity(YLLockScreenPreviewActivity.class).setup().get();
        ViewGroup content = preview.findViewById(android.R.id.content);
        BaseScreen screen = (BaseScreen) content.getChildAt(0);
        assertTrue(screen instanceof AllRangeScreen2);

        preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(preview.isFinishing());
    }
}
