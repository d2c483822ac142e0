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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltelin.lockmarket.LockerDaemonServiceTest;
import com.eltelin.lockmarket.config.LockerConfig;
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
import java.util.Map;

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

    private static int count(View view, String tag) {
        int n = tag.equals(view.getTag()) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += count(((ViewGroup) view).getChildAt(i), tag);
        }
        return n;
    }

    private static void storeWeather(Application app) {
        ContentValues row = new ContentValues();
        row.put("city", "北京");
        row.put("code", "101010100");
        row.put("condition", "晴转多云");
        row.put("temp", "-3°~5°");
        row.put("current_temp", "2°");
        row.put("update_time", String.valueOf(System.currentTimeMillis()));
        app.getContentResolver().update(ElteLinWeatherProvider.contentUri, row, null, null);
    }

    private static YLLockScreenActivity lock(Application app) throws Exception {
        storeWeather(app);
        LockerDaemonServiceTest.startWithStubTheme(app);
        ThemeHelper.savePackageName(app, app.getPackageName());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        YLLockScreenActivity lock = Robolectric.buildActivity(YLLockScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return lock;
    }

    @Test
    public void lockShowsTheStoredWeather() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        View shown = lock(app).getWindow().getDecorView();
        assertEquals("北京", text(shown, "city"));
        assertEquals("-3°~5°", text(shown, "temp"));
        assertEquals("2°", text(shown, "current_temp"));
        assertEquals("晴转多云", text(shown, "condition"));
        // the theme's image under the condition's first part, 晴
        Bitmap sunny = ((BitmapDrawable) app.getResources().getDrawable(R.drawable.weather_sunny)).getBitmap();
        assertTrue(sunny.sameAs(((BitmapDrawable) ((ImageView) shown.findViewWithTag("weather_icon")).getDrawable()).getBitmap()));
    }

    @Test
    public void lockTakenDownAndShownAgainShowsItsWeatherOnce() throws Exception {
        YLLockScreenActivity lock = lock(RuntimeEnvironment.getApplication());
        ViewGroup content = lock.findViewById(android.R.id.content);
        View screen = content.getChildAt(0);
        content.removeView(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        content.addView(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View shown = lock.getWindow().getDecorView();
        assertEquals(1, count(shown, "city"));
        assertEquals(1, count(shown, "weather_icon"));
    }

    @Test
    public void themeWeatherWithoutAnIconStillShowsTheCity() {
        Application app = RuntimeEnvironment.getApplication();
        storeWeather(app);
        LockerConfig.TextAnimElement element = new LockerConfig.TextAnimElement(Map.of("x", "0", "y", "0"));
        element.city = new LockerConfig.PlainTextElement(Map.of("x", "0", "y", "0", "tag", "city"));
        WeatherView weather = new WeatherView(app, element, app.getResources(), app.getPackageName());
        weather.handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("北京", text(weather, "city"));
    }
}
