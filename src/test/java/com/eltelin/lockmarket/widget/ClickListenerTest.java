package com.eltelin.lockmarket.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import com.eltelin.lockmarket.StubTheme;
import com.eltelin.lockmarket.config.LockScreenParser;
import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.draglayer.BaseDragLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * The wallpaper pin: pinned, the layer keeps the wallpaper it showed; unpinned, it picks again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ClickListenerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pinKeepsTheWallpaperUntilUnpinned() throws Exception {
        Resources theme = StubTheme.install(context);
        ThemeHelper.updateScreenMetrics(context);
        LockerConfig config = new LockScreenParser(context).parse(new ByteArrayInputStream((
                "<ElteLinLockScreen><Background src=\"wallpaper\" count=\"2\"/>"
                + "<TuDing x=\"300\" y=\"20\" tuding_normal=\"tuding_normal\" tuding_pressed=\"tuding_pressed\"/>"
                + "</ElteLinLockScreen>").getBytes(StandardCharsets.UTF_8)));
        LockerConfig.CountElement background = (LockerConfig.CountElement) config.getElements().get(0);
        ClickListener pin = new ClickListener(context, (LockerConfig.TudingElement) config.getElements().get(1), theme, StubTheme.PACKAGE);
        BaseDragLayer layer = new BaseDragLayer(context);

        layer.loadWallpaper(background, theme, StubTheme.PACKAGE);
        int shown = BaseDragLayer.wallpaperIndex;
        pin.onClick();
        pin.onClickFinished();
        assertEquals(String.valueOf(shown), ThemeHelper.loadTudingState(context));
        for (int i = 0; i < 10; i++) {
            layer.loadWallpaper(background, theme, StubTheme.PACKAGE);
            assertEquals(shown, BaseDragLayer.wallpaperIndex);
        }

        pin.onClick();
        pin.onClickFinished();
        assertEquals("-1", ThemeHelper.loadTudingState(context));
    }
}
