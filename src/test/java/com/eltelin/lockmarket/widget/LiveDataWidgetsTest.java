package com.eltelin.lockmarket.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltelin.lockmarket.StubTheme;
import com.eltelin.lockmarket.config.LockerConfig;
import com.eltelin.lockmarket.util.ThemeHelper;
import com.eltelin.lockmarket.widget.draglayer.BaseDragLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The live-data widgets, built from the stand-in theme's parsed definition, show the time,
 * date, weekday, battery level and next alarm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveDataWidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Resources theme;
    private LockerConfig config;

    @Before
    public void loadTheme() throws Exception {
        theme = StubTheme.install(context);
        config = ThemeHelper.loadDefinition(theme, context);
    }

    private <T extends LockerConfig.BaseElement> T element(Class<T> type) {
        for (LockerConfig.BaseElement e : config.getElements()) {
            if (e.getClass() == type) {
                return type.cast(e);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private int width(String drawable) {
        return theme.getDrawable(theme.getIdentifier(drawable, "drawable", StubTheme.PACKAGE)).getIntrinsicWidth();
    }

    @Test
    public void widgetsShowTheLiveDataTheirThemeElementsAskFor() {
        Settings.System.putString(context.getContentResolver(), "next_alarm_formatted", "Thu 07:30");

        ClockView2 time = new ClockView2(context, element(LockerConfig.ColorElement.class), theme, StubTheme.PACKAGE);
        String hhmm = new SimpleDateFormat(DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm", Locale.US).format(new Date());
        for (int i = 0; i < 5; i++) {
            char c = hhmm.charAt(i);
            ImageView digit = (ImageView) time.getChildAt(i);
            assertEquals("time " + hhmm + " at " + i, width(c == ':' ? "num_dot" : "num_" + c), digit.getDrawable().getIntrinsicWidth());
        }

        ClockWidget date = new ClockWidget(context, element(LockerConfig.SimpleTextElement.class), theme, StubTheme.PACKAGE);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()), date.getText().toString());

        AnimView week = new AnimView(context, element(LockerConfig.SrcTextElement.class), theme, StubTheme.PACKAGE);
        assertEquals(new SimpleDateFormat("EEEE", Locale.getDefault()).format(new Date()), week.getText().toString());

        BadgeWidget battery = new BadgeWidget(context, element(LockerConfig.StateGroupElement.class), theme, StubTheme.PACKAGE, new BaseDragLayer(context));
        battery.setBatteryLevel(42, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        TextView level = battery.findViewWithTag("battery_level");
        assertEquals("42%", level.getText().toString());
        assertEquals(View.VISIBLE, battery.getVisibility());

        NextAlarmLayout alarm = new NextAlarmLayout(context, element(LockerConfig.ImageElement.class), theme, StubTheme.PACKAGE);
        assertNotNull(((ImageView) alarm.getChildAt(0)).getDrawable());
        assertEquals("Thu 07:30", ((TextView) alarm.getChildAt(1)).getText().toString());
    }

    @Test
    public void batteryGroupShowsOnlyInItsState() {
        LockerConfig low = new com.eltelin.lockmarket.config.LockScreenParser(context).parse(new java.io.ByteArrayInputStream(
                "<ElteLinLockScreen><Battery state=\"low\"><Text format=\"battery_format\" paras=\"#battery_level\"/></Battery></ElteLinLockScreen>"
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        BadgeWidget battery = new BadgeWidget(context, (LockerConfig.StateGroupElement) low.getElements().get(0), theme, StubTheme.PACKAGE, new BaseDragLayer(context));
        battery.setBatteryLevel(10, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(View.VISIBLE, battery.getVisibility());
        battery.setBatteryLevel(10, 100, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(View.GONE, battery.getVisibility());
        battery.setBatteryLevel(50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(View.GONE, battery.getVisibility());
    }

    @Test
    public void widgetStandsWhereItsFractionalPlaceSays() {
        LockerConfig placed = new com.eltelin.lockmarket.config.LockScreenParser(context).parse(new java.io.ByteArrayInputStream(
                "<ElteLinLockScreen><Date x=\"12.5\" y=\"40\" format=\"HH:mm\"/></ElteLinLockScreen>".getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        ClockWidget date = new ClockWidget(context, (LockerConfig.SimpleTextElement) placed.getElements().get(0), theme, StubTheme.PACKAGE);
        assertEquals(25, ((android.widget.RelativeLayout.LayoutParams) date.getLayoutParams()).leftMargin);
    }
}
