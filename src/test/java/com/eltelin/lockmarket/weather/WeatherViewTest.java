package com.eltelin.lockmarket.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltelin.lockmarket.StubTheme;
import com.eltelin.lockmarket.config.LockScreenParser;
import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.screen.AllRangeScreen2;
import com.eltelin.lockmarket.screen.BaseScreen;
import com.eltelin.lockmarket.util.ThemeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * J21: a lock screen whose theme has a Weather element shows the stored weather: city, range,
 * current temperature, condition and the theme's image for the condition.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WeatherViewTest {
    private static final String THEME = "<?xml version=\"1.0\" encoding=\"utf-8\"?><ElteLinLockScreen>"
            + "<LockerInfo locker_type=\"500\"/><Background><Resource src=\"bg\"/></Background>"
            + "<Weather x=\"20\" y=\"240\" width=\"300\" height=\"120\">"
            + "<City x=\"0\" y=\"0\" size=\"14\" color=\"FFFFFF\"/>"
            + "<TempDiff x=\"0\" y=\"20\" size=\"14\" color=\"FFFFFF\"/>"
            + "<CurrentTemp x=\"0\" y=\"40\" size=\"14\" color=\"FFFFFF\"/>"
            + "<Condition x=\"0\" y=\"60\" size=\"14\" color=\"FFFFFF\"/>"
            + "<ImageDes x=\"200\" y=\"0\"><WeatherImage key=\"云\" src=\"weather_cloudy\"/></ImageDes>"
            + "</Weather></ElteLinLockScreen>";

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void lockScreenShowsTheStoredWeather() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Resources theme = StubTheme.install(activity);
        ThemeHelper.updateScreenMetrics(activity);
        ContentValues row = new ContentValues();
        row.put("city", "北京");
        row.put("code", "101010100");
        row.put("condition", "晴转多云");
        row.put("temp", "-3°~5°");
        row.put("current_temp", "2°");
        row.put("update_time", String.valueOf(System.currentTimeMillis()));
        activity.getContentResolver().update(ElteLinWeatherProvider.contentUri, row, null, null);

        LockerConfig config = new LockScreenParser(activity).parse(new ByteArrayInputStream(THEME.getBytes(StandardCharsets.UTF_8)));
        BaseScreen screen = new AllRangeScreen2(activity, config, theme, StubTheme.PACKAGE, new ArrayList<>(), index -> { });
        activity.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        WeatherView weather = null;
        for (int i = 0; i < screen.dragLayer.getChildCount(); i++) {
            if (screen.dragLayer.getChildAt(i) instanceof WeatherView) {
                weather = (WeatherView) screen.dragLayer.getChildAt(i);
            }
        }
        assertNotNull(weather);
        List<String> shown = new ArrayList<>();
        texts(weather, shown);
        assertTrue(shown.toString(), shown.containsAll(List.of("北京", "-3°~5°", "2°", "晴转多云")));
        ImageView icon = null;
        for (int i = 0; i < weather.getChildCount(); i++) {
            if (weather.getChildAt(i) instanceof ImageView) {
                icon = (ImageView) weather.getChildAt(i);
            }
        }
        assertNotNull(icon);
        // the theme's image under the condition's last character
        int cloudy = theme.getDrawable(theme.getIdentifier("weather_cloudy", "drawable", StubTheme.PACKAGE)).getIntrinsicWidth();
        assertEquals(cloudy, icon.getDrawable().getIntrinsicWidth());
    }
}
