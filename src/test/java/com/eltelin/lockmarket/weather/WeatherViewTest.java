package com.eltelin.lockmarket.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltelin.lockmarket.LockerDaemonServiceTest;
import com.eltelin.lockmarket.ui.YLLockScreenActivity;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.unlock.babaqunaer.independent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The lock of this app's own theme, shown on screen-off by the lock service, shows the stored
 * weather: city, range, current temperature, condition and the theme's image for the condition.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = LockerDaemonServiceTest.NotForeground.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherViewTest {
    private static String text(View lock, String tag) {
        return ((TextView) lock.findViewWithTag(tag)).getText().toString();
    }

    @Test
    public void lockShowsTheStoredWeather() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentValues row = new ContentValues();
        row.put("city", "北京");
        row.put("code", "101010100");
        row.put("condition", "晴转多云");
        row.put("temp", "-3°~5°");
        row.put("current_temp", "2°");
        row.put("update_time", String.valueOf(System.currentTimeMillis()));
        app.getContentResolver().update(ElteLinWeatherProvider.contentUri, row, null, null);
        LockerDaemonServiceTest.startWithStubTheme(app);
        ThemeHelper.savePackageName(app, app.getPackageName());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        YLLockScreenActivity lock = Robolectric.buildActivity(YLLockScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View shown = lock.getWindow().getDecorView();
        assertEquals("北京", text(shown, "city"));
        assertEquals("-3°~5°", text(shown, "temp"));
        assertEquals("2°", text(shown, "current_temp"));
        assertEquals("晴转多云", text(shown, "condition"));
        // the theme's image under the condition's first part, 晴
        Bitmap sunny = ((BitmapDrawable) app.getResources().getDrawable(R.drawable.weather_sunny)).getBitmap();
        assertTrue(sunny.sameAs(((BitmapDrawable) ((ImageView) shown.findViewWithTag("weather_icon")).getDrawable()).getBitmap()));
    }
}
