package com.eltelin.lockmarket.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.eltelin.lockmarket.util.ExpressionEvaluator;
import com.eltelin.lockmarket.util.ThemeHelper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockScreenParserTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private LockerConfig parse(String xml) {
        return new LockScreenParser(context).parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void definitionGivesTheConfigItDescribes() {
        ThemeHelper.updateScreenMetrics(context);
        LockerConfig config = parse("<ElteLinLockScreen>"
                + "<LockerInfo locker_type=\"500\" locker_id=\"0001_0002\"></LockerInfo>"
                + "<Background src=\"wallpaper\" count=\"2\"><Resource state=\"normal\" src=\"bg\"/></Background>"
                + "<Text x=\"#screen_width/2\" y=\"10\" size=\"20\" color=\"#FF8800\" text=\"hello\" align=\"center\"/>"
                + "<Battery state=\"charging\"><Text format=\"level\"/><Image/></Battery>"
                + "<weather><City size=\"12\"/><ImageDes><WeatherImage key=\"sunny\" src=\"sun\"/></ImageDes></weather>"
                + "</ElteLinLockScreen>");

        assertEquals(500, config.getLockerInfo().lockerType);
        assertEquals("0001_0002", config.getLockerInfo().lockerId);
        assertEquals(4, config.getElements().size());

        LockerConfig.CountElement background = (LockerConfig.CountElement) config.getElements().get(0);
        assertEquals("wallpaper", background.src);
        assertEquals(1, background.frameElements.size());
        assertEquals("bg", background.frameElements.get(0).src);

        LockerConfig.TextElement text = (LockerConfig.TextElement) config.getElements().get(1);
        assertEquals("180", text.x);
        assertEquals("hello", text.text);
        assertEquals(20, text.size);
        assertEquals(0xFFFF8800, text.color);
        assertEquals("center", text.gravity);

        LockerConfig.StateGroupElement battery = (LockerConfig.StateGroupElement) config.getElements().get(2);
        assertEquals(1, battery.textElements.size());
        assertEquals(1, battery.actionElements.size());

        // A start tag in another case than its end tag still closes it, with its children attached.
        LockerConfig.TextAnimElement weather = (LockerConfig.TextAnimElement) config.getElements().get(3);
        assertEquals(12, weather.city.size);
        assertEquals("sun", weather.weatherIcon.images.get("sunny"));
    }

    @Test
    public void brokenOrMissingDefinitionGivesNull() {
        assertNull(parse("<ElteLinLockScreen><Text></ElteLinLockScreen>"));
        assertNull(new LockScreenParser(context).parse(null));
        // No LockerInfo: the defaults stand.
        assertEquals(0, parse("<ElteLinLockScreen/>").getLockerInfo().lockerType);
    }

    @Test
    public void expressionsUseTheScreenSize() {
        ThemeHelper.updateScreenMetrics(context);
        assertEquals(360, ThemeHelper.getDpWidth());
        assertEquals("180", ExpressionEvaluator.evaluateExpression("#screen_width/2"));
        assertEquals("620", ExpressionEvaluator.evaluateExpression("(#screen_height-20)"));
        ThemeHelper.currentPage = 3;
        assertEquals("4", ExpressionEvaluator.evaluateExpression("#call_missed_count+1"));
        assertTrue(ExpressionEvaluator.evaluateExpression("top").equals("top"));
    }

    @Test
    public void expressionWithALeadingMinusOrAnUnknownName() {
        ThemeHelper.updateScreenMetrics(context);
        assertEquals("340", ExpressionEvaluator.evaluateExpression("-20+#screen_width"));
        assertEquals("#status_bar_height+10", ExpressionEvaluator.evaluateExpression("#status_bar_height+10"));
    }
}
