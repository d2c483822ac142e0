/*
 * Holds a parsed layout description: each nested element class takes a map of attribute strings
 * and copies or converts the values it needs, and the outer object keeps the top-level elements in
 * insertion order along with one LockerInfo and one AxisSettings. Most attributes stay raw
 * strings. Position and size keys, plus a few others such as ActionElement alpha and the range and
 * delay keys, go through ExpressionEvaluator.evaluateExpression. Numeric, boolean and color keys
 * go through the static parse helpers, which turn a missing or malformed value into 0, false or
 * white instead of throwing. The info and axis getters create defaults lazily when nothing was
 * set.
 */
package com.eltelin.lockmarket.config;

import android.content.Context;
import android.graphics.Color;

import com.eltelin.lockmarket.util.ExpressionEvaluator;
import com.eltelin.lockmarket.util.ThemeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class LockerConfig
{
    /**
     * Base for touchable elements, adding touch, animation, sound and frame-list attributes to the
     * BaseElement geometry. Several subclasses below add nothing but a constructor, so they carry
     * exactly these fields and differ only by type.
     */
    public static class ActionElement extends BaseElement
    {
        public String action;
        public String alpha;
        public String alphaValue;
        public String count;
        public String downAnim;

        /**
         * Starts as an empty list, never null, and grows through addResource after construction.
         */
        public ArrayList<StateFrameElement> frameElements;

        public int lockerNumber;
        public String pressed;
        public String scaleType;

        public String showHeight;
        public StateImageElement mask;
        public String sound;
        public String upAnim;
        public String isTouch;
        public String isListenAnim;

        public ActionElement(Map<String, String> attrs)
        {
            super(attrs);
            this.alpha = attrs.get("alpha");
            // Both the raw alpha text and its evaluated form are kept, so callers can read either
            // one. When the key is absent, null is what gets passed to evaluateExpression.
            this.alphaValue = ExpressionEvaluator.evaluateExpression(this.alpha);
            this.showHeight = ExpressionEvaluator.evaluateExpression(attrs.get("show_height"));
            this.pressed = attrs.get("pressed");
            this.isTouch = attrs.get("istouch");
            this.downAnim = attrs.get("down_anim");
            this.upAnim = attrs.get("up_anim");
            this.sound = attrs.get("sound");
            this.count = attrs.get("count");
            this.isListenAnim = attrs.get("is_listen_anim");
            this.frameElements = new ArrayList();
            this.scaleType = attrs.get("scaleType");
            this.action = attrs.get("action");
            // A missing or non-numeric locker_number becomes 0 through parseInt.
            this.lockerNumber = LockerConfig.parseInt(attrs.get("locker_number"));
        }

        /**
         * Appends in call order and keeps duplicates, so list order is the order in which frames
         * were added.
         */
        public final void addResource(StateFrameElement element)
        {
            this.frameElements.add(element);
        }
    }

    public static class ActionElement2 extends ActionElement
    {
        public ActionElement2(Map<String, String> attrs)
        {
            super(attrs);
        }
    }

    /**
     * Adds enter, exit, click and trigger animation names plus a uri, all raw strings that are
     * null when their key is absent.
     */
    public static class AnimActionElement extends ActionElement
    {
        public String onEnterAnim;
        public String onExitAnim;
        public String onClickAnim;
        public String uri;
        public String onTriggerAnim;

        public AnimActionElement(Map<String, String> attrs)
        {
            super(attrs);
            this.onEnterAnim = attrs.get("on_enter_anim");
            this.onExitAnim = attrs.get("on_exit_anim");
            this.onClickAnim = attrs.get("on_click_anim");
            this.uri = attrs.get("uri");
            this.onTriggerAnim = attrs.get("on_trigger_anim");
        }
    }

    /**
     * The two constructors use different defaults. The no-arg form derives its rotate values from
     * the screen size, uses an axisPercentage of 0.5 and sets one axis. The map form sets every
     * field from its key, so an absent key yields 0 rather than the no-arg default.
     */
    public static final class AxisSettings
    {
        public int axisCount;
        public float axisPercentage;
        public int rotateX;
        public int rotateY;
        public int rotateZ;
        public float unlockConditions;

        public AxisSettings()
        {
            this.unlockConditions = 0.0F;
            this.axisPercentage = 0.5F;
            this.axisCount = 1;
            // On a 1080x1920 screen this gives rotateX 540, and rotateY and rotateZ 960 each.
            this.rotateX = ThemeHelper.getPixelWidth() / 2;
            this.rotateY = ThemeHelper.getPixelHeight() / 2;
            this.rotateZ = ThemeHelper.getPixelHeight() / 2;
        }

        public AxisSettings(Map<String, String> attrs)
        {
            // Each field is parsed on its own. A missing axis_percentage gives 0, not 0.5, and a
            // missing axis_count gives 0 axes.
            this.unlockConditions = LockerConfig.parseFloat(attrs.get("unlock_conditions"));
            this.axisPercentage = LockerConfig.parseFloat(attrs.get("axis_percentage"));
            this.axisCount = LockerConfig.parseInt(attrs.get("axis_count"));
            this.rotateX = LockerConfig.parseInt(attrs.get("rotate_x"));
            this.rotateY = LockerConfig.parseInt(attrs.get("rotate_y"));
            this.rotateZ = LockerConfig.parseInt(attrs.get("rotate_z"));
        }
    }

    /**
     * Attributes shared by every element. Only x, y, width and height are evaluated as expressions
     * here; all other keys are copied as raw strings, null when absent. Two fields read keys with
     * different names: gravity reads align, and targets reads category.
     */
    public static class BaseElement
    {
        public String gravity;
        public String anim;
        public String background;
        public String targets;
        public String animRepeat;
        public String dpOffset;
        public String dpValue;
        public String follow;
        public String height;
        public String hideAnim;
        public String moveChanges;
        public String moveMaxVal;
        public String moveMinVal;
        public String showAnim;
        public String tag;
        public String width;
        public String x;
        public String y;

        public BaseElement(Map<String, String> attrs)
        {
            this.x = ExpressionEvaluator.evaluateExpression(attrs.get("x"));
            this.y = ExpressionEvaluator.evaluateExpression(attrs.get("y"));
            this.width = ExpressionEvaluator.evaluateExpression(attrs.get("width"));
            this.height = ExpressionEvaluator.evaluateExpression(attrs.get("height"));
            this.gravity = attrs.get("align");
            this.targets = attrs.get("category");
            this.showAnim = attrs.get("show_anim");
            this.hideAnim = attrs.get("hide_anim");
            this.background = attrs.get("background");
            this.anim = attrs.get("anim");
            this.animRepeat = attrs.get("anim_repeat");
            this.moveChanges = attrs.get("move_changes");
            this.moveMinVal = attrs.get("move_minval");
            this.moveMaxVal = attrs.get("move_maxval");
            this.follow = attrs.get("follow");
            this.tag = attrs.get("tag");
            this.dpOffset = attrs.get("dp_offset");
            this.dpValue = attrs.get("dp_value");
        }
    }

    /**
     * image is read from the src key, while clickPackage and clickClass hold the click_package and
     * click_class values.
     */
    public static class ClickElement extends ActionElement
    {
        public String clickClass;
        public String clickPackage;
        public String image;

        public ClickElement(Map<String, String> attrs)
        {
            super(attrs);
            this.clickClass = attrs.get("click_class");
            this.clickPackage = attrs.get("click_package");
            this.image = attrs.get("src");
        }
    }

    public static class ColorElement extends BaseElement
    {
        public String alpha;
        public int color;
        public String imagePrefix;

        public ColorElement(Map<String, String> attrs)
        {
            super(attrs);
            this.imagePrefix = attrs.get("src");
            this.alpha = attrs.get("alpha");
            // The output of removeHashes is parsed as six-digit hex by parseColor, which gives
            // opaque white if that output is null or not valid hex.
            this.color = LockerConfig.parseColor(ExpressionEvaluator.removeHashes(attrs.get("color")));
        }
    }

    /**
     * Declares its own count field, which hides ActionElement.count. Both are set from the same
     * count key, so they hold the same value after construction.
     */
    public static class CountElement extends ActionElement
    {
        public String count;
        public boolean replaceable;
        public String src;

        public CountElement(Map<String, String> attrs)
        {
            super(attrs);
            this.count = attrs.get("count");
            this.src = attrs.get("src");
            this.replaceable = LockerConfig.parseBool(attrs.get("is_replaceable"));
        }
    }

    public static final class EmptyActionElement extends ActionElement
    {
        public EmptyActionElement(Map<String, String> attrs)
        {
            super(attrs);
        }
    }

    public static final class EmptyElement extends BaseElement
    {
        public EmptyElement(Map<String, String> attrs)
        {
            super(attrs);
        }
    }

    public static final class EmptyTextElement extends TextElement
    {
        public EmptyTextElement(Map<String, String> attrs)
        {
            super(attrs);
        }
    }

    public static final class EmptyTextElement2 extends TextElement
    {
        public EmptyTextElement2(Map<String, String> attrs)
        {
            super(attrs);
        }
    }

    /**
     * Groups state frames. The list is created by the field initializer, which runs right after
     * the BaseElement constructor, and grows through addResource.
     */
    public static class ElementGroup extends BaseElement
    {
        public ArrayList<StateFrameElement> frameElements = new ArrayList();

        public ElementGroup(Map<String, String> attrs)
        {
            super(attrs);
        }

        public final void addResource(StateFrameElement frameElement)
        {
            this.frameElements.add(frameElement);
        }
    }

    public static class FormatImageElement extends BaseElement
    {
        public String alpha;
        public String format;
        public String src;

        public FormatImageElement(Map<String, String> attrs)
        {
            super(attrs);
            this.src = attrs.get("src");
            this.alpha = attrs.get("alpha");
            this.format = attrs.get("format");
        }
    }

    /**
     * Row, column, kind and frame values are kept as unparsed strings rather than ints.
     */
    public static class FrameAnimElement extends BaseElement
    {
        public String animKind;
        public String columnNumber;
        public String frame;
        public String rowNumber;

        public FrameAnimElement(Map<String, String> attrs)
        {
            super(attrs);
            this.rowNumber = attrs.get("row_number");
            this.columnNumber = attrs.get("column_number");
            this.animKind = attrs.get("anim_kind");
            this.frame = attrs.get("frame");
        }
    }

    /**
     * Holds a package and class name pair read from glpackname and glclassname, both null when
     * absent.
     */
    public static class GlPackageElement extends BaseElement
    {
        public String glClassName;
        public String glPackName;

        public GlPackageElement(Map<String, String> attrs)
        {
            super(attrs);
            this.glPackName = attrs.get("glpackname");
            this.glClassName = attrs.get("glclassname");
        }
    }

    public static final class HeadElement extends LockerConfig.TextElement
    {
        public HeadElement(Map<String, String> attrs)
        {
            super(attrs);
        }
    }

    public static final class IconElement extends LockerConfig.TextElement
    {
        public IconElement(Map<String, String> attrs)
        {
            super(attrs);
        }
    }

    /**
     * Adds a src attribute on top of the TextElement fields.
     */
    public static class ImageElement extends LockerConfig.TextElement
    {
        public String src;

        public ImageElement(Map<String, String> attrs)
        {
            super(attrs);
            this.src = attrs.get("src");
        }
    }

    /**
     * elements starts as an empty list alongside the raw key attribute.
     */
    public static final class KeyGroupElement extends LockerConfig.BaseElement
    {
        public String key;
        public ArrayList<LockerConfig.BaseElement> elements;

        public KeyGroupElement(Map<String, String> attrs)
        {
            super(attrs);
            this.key = attrs.get("key");
            this.elements = new ArrayList();
        }
    }

    public static final class KeySrcElement extends LockerConfig.BaseElement
    {
        public String key;
        public String src;

        public KeySrcElement(Map<String, String> attrs)
        {
            super(attrs);
            this.key = attrs.get("key");
            this.src = attrs.get("src");
        }
    }

    /**
     * The no-arg constructor supplies fixed defaults: type 0, version 1000 and side menu off. The
     * map constructor takes every value from attributes, so a missing locker_id stays null and a
     * missing locker_version becomes 0.
     */
    public static final class LockerInfo
    {
        public String lockerId;
        public int lockerType;
        public int lockerVersion;
        public boolean sideMenu;

        public LockerInfo()
        {
            this.lockerType = 0;
            this.lockerVersion = 1000;
            this.lockerId = "0000_0001";
            this.sideMenu = false;
        }

        public LockerInfo(Map<String, String> attrs)
        {
            this.lockerType = LockerConfig.parseInt(attrs.get("locker_type"));
            this.lockerVersion = LockerConfig.parseInt(attrs.get("locker_version"));
            this.lockerId = attrs.get("locker_id");
            // The key is the camel-case sideMenu, and only the text true, in any letter case,
            // turns it on.
            this.sideMenu = LockerConfig.parseBool(attrs.get("sideMenu"));
        }
    }

    /**
     * Holds four corner values for a from state and a to state, plus a duration. Each missing key
     * becomes 0 through parseFloat or parseInt.
     */
    public static final class MeshElement extends LockerConfig.BaseElement
    {
        public float fromLB;
        public float fromLT;
        public float fromRB;
        public float fromRT;
        public int meshDuration;
        public float toLB;
        public float toLT;
        public float toRB;
        public float toRT;

        public MeshElement(Map<String, String> attrs)
        {
            super(attrs);
            this.fromRT = LockerConfig.parseFloat(attrs.get("fromRT"));
            this.fromRB = LockerConfig.parseFloat(attrs.get("fromRB"));
            this.fromLT = LockerConfig.parseFloat(attrs.get("fromLT"));
            this.fromLB = LockerConfig.parseFloat(attrs.get("fromLB"));
            this.toRT = LockerConfig.parseFloat(attrs.get("toRT"));
            this.toRB = LockerConfig.parseFloat(attrs.get("toRB"));
            this.toLT = LockerConfig.parseFloat(attrs.get("toLT"));
            this.toLB = LockerConfig.parseFloat(attrs.get("toLB"));
            this.meshDuration = LockerConfig.parseInt(attrs.get("meshDuration"));
        }
    }

    public static final class MoveElement extends LockerConfig.ActionElement
    {
        public Map<String, String> images = new HashMap();
        public String move;

        public MoveElement(Map<String, String> attrs)
        {
            super(attrs);
            // Reads the capitalised Move key, unlike the lowercase keys used elsewhere. The images
            // map starts empty.
            this.move = attrs.get("Move");
        }
    }

    /**
     * Particle emitter settings, held mostly as min, max and per-step values. Several fields read
     * keys whose names differ from the field: visibleExpression from alpha, mode from type, count
     * from totalnum, speedMin and speedMax from the accerlate keys, debugLog from is_moveto_point
     * and initialState from iflag.
     */
    public static class ParticleElement extends LockerConfig.BaseElement
    {
        public int active;
        public String visibleExpression;
        public int alphaStep;
        public int rotationStep;

        public int emitMode;
        public int initialState;
        public boolean debugLog;

        public int speedMax;
        public int alphaMax;
        public int rotationMax;
        public int emitMax;
        public int lifeMax;
        public float scaleMax;
        public int velocityMax;
        public int speedMin;
        public int alphaMin;
        public int rotationMin;
        public int emitMin;
        public int lifeMin;
        public float scaleMin;
        public int velocityMin;
        public int frameInterval;
        public float initialRadius;
        public float scaleStep;
        public int spareU;
        public int spareV;
        public int spareX;
        public int count;
        public int mode;
        public int effectType;
        public String emitSize;
        public ArrayList<LockerConfig.StateFrameElement> frameElements;

        public ParticleElement(Map<String, String> attrs)
        {
            super(attrs);
            this.visibleExpression = attrs.get("alpha");
            this.mode = LockerConfig.parseInt(attrs.get("type"));
            this.count = LockerConfig.parseInt(attrs.get("totalnum"));
            this.frameInterval = LockerConfig.parseInt(attrs.get("3"));
            this.emitMode = LockerConfig.parseInt(attrs.get("emittype"));
            this.emitSize = attrs.get("emitsize");
            this.emitMin = LockerConfig.parseInt(attrs.get("min_emitnum"));
            this.emitMax = LockerConfig.parseInt(attrs.get("max_emitnum"));
            this.velocityMin = LockerConfig.parseInt(attrs.get("min_speed"));
            this.velocityMax = LockerConfig.parseInt(attrs.get("max_speed"));
            this.alphaMin = LockerConfig.parseInt(attrs.get("min_alpha"));
            this.alphaMax = LockerConfig.parseInt(attrs.get("max_alpha"));
            this.alphaStep = LockerConfig.parseInt(attrs.get("alphaSpeed"));
            // Sizes are parsed as floats, so a fractional scale such as 0.5 survives. The same
            // text in one of the parseInt keys would fail and become 0.
            this.scaleMin = LockerConfig.parseFloat(attrs.get("min_size"));
            this.scaleMax = LockerConfig.parseFloat(attrs.get("max_size"));
            this.scaleStep = LockerConfig.parseFloat(attrs.get("sizeSpeed"));
            this.rotationMin = LockerConfig.parseInt(attrs.get("min_angle"));
            this.rotationMax = LockerConfig.parseInt(attrs.get("max_angle"));
            this.rotationStep = LockerConfig.parseInt(attrs.get("anglespeed"));
            this.lifeMin = LockerConfig.parseInt(attrs.get("min_life"));
            this.lifeMax = LockerConfig.parseInt(attrs.get("max_life"));
            this.speedMin = LockerConfig.parseInt(attrs.get("min_accerlate"));
            this.speedMax = LockerConfig.parseInt(attrs.get("max_accerlate"));
            this.effectType = LockerConfig.parseInt(attrs.get("actiontype"));
            this.active = LockerConfig.parseInt(attrs.get("active"));
            this.frameElements = new ArrayList();
            this.debugLog = LockerConfig.parseBool(attrs.get("is_moveto_point"));
            this.initialState = LockerConfig.parseInt(attrs.get("iflag"));
            this.initialRadius = LockerConfig.parseFloat(attrs.get("radius"));
        }

        public final void addResource(LockerConfig.StateFrameElement element)
        {
            this.frameElements.add(element);
        }
    }

    public static class PlainActionElement
            extends LockerConfig.ActionElement
    {
        public PlainActionElement(Map<String, String> attrs)
        {
            super(attrs);
        }
    }

    public static final class PlainTextElement
            extends LockerConfig.TextElement
    {
        public PlainTextElement(Map<String, String> attrs)
        {
            super(attrs);
        }
    }

    /**
     * Only range and delay are evaluated as expressions, and rect stays raw text. angle and
     * restoreDuration are parsed as ints, so a string like 1.5 becomes 0 and a stack trace is
     * printed. isAttach and isJudgeAlpha are true only for the text true.
     */
    public static class RestrictedAreaElement extends LockerConfig.ActionElement
    {
        public int angle;
        public String areaType;
        public String delay;
        public String rect;
        public String range;
        public int restoreDuration;
        public boolean isAttach;
        public boolean isJudgeAlpha;
        public String addedImage;
        public String onEnterTargetAnim;
        public String onExitTargetAnim;
        public String onTouchUpAnim;
        public String onTouchDownAnim;
        public String onTriggerAnim;
        public String scale;

        public RestrictedAreaElement(Map<String, String> attrs)
        {
            super(attrs);
            this.areaType = attrs.get("restricted_area_type");
            this.range = ExpressionEvaluator.evaluateExpression(attrs.get("range"));
            this.rect = attrs.get("rect");
            this.angle = LockerConfig.parseInt(attrs.get("angle"));
            this.restoreDuration = LockerConfig.parseInt(attrs.get("restore_duration"));
            this.onEnterTargetAnim = attrs.get("on_enter_target_anim");
            this.onExitTargetAnim = attrs.get("on_exit_target_anim");
            this.onTouchUpAnim = attrs.get("on_touch_up_anim");
            this.onTouchDownAnim = attrs.get("on_touch_down_anim");
            this.addedImage = attrs.get("added_image");
            this.scale = attrs.get("scale");
            this.isAttach = LockerConfig.parseBool(attrs.get("isattach"));
            this.isJudgeAlpha = LockerConfig.parseBool(attrs.get("is_judge_alpha"));
            this.delay = ExpressionEvaluator.evaluateExpression(attrs.get("delay"));
            this.onTriggerAnim = attrs.get("on_trigger_anim");
        }

    }

    /**
     * centerX and centerY are evaluated from xcenter and ycenter, radius reads the single-letter
     * key r, and rotationBySelf reads ifRotationBySelf. color follows the same removeHashes and
     * parseColor path as the other color fields.
     */
    public static class RotateElement extends LockerConfig.BaseElement
    {
        public String alpha;
        public String centerX;
        public String centerY;
        public int color;
        public int currFl;
        public int direct;
        public String drawable;
        public int directSelf;
        public float degree;
        public int period;
        public float radius;
        public boolean rotationBySelf;
        public int repeatCount;

        public RotateElement(Map<String, String> attrs)
        {
            super(attrs);
            this.alpha = attrs.get("alpha");
            this.centerX = ExpressionEvaluator.evaluateExpression(attrs.get("xcenter"));
            this.centerY = ExpressionEvaluator.evaluateExpression(attrs.get("ycenter"));
            this.radius = LockerConfig.parseFloat(attrs.get("r"));
            this.period = LockerConfig.parseInt(attrs.get("period"));
            this.direct = LockerConfig.parseInt(attrs.get("direct"));
            this.degree = LockerConfig.parseFloat(attrs.get("degree"));
            this.directSelf = LockerConfig.parseInt(attrs.get("direct_self"));
            this.repeatCount = LockerConfig.parseInt(attrs.get("repeatCount"));
            this.rotationBySelf = LockerConfig.parseBool(attrs.get("ifRotationBySelf"));
            this.currFl = LockerConfig.parseInt(attrs.get("currfl"));
            this.drawable = attrs.get("drawable");
            this.color = LockerConfig.parseColor(ExpressionEvaluator.removeHashes(attrs.get("color")));
        }
    }

    /**
     * Pairs an image src with a state name. Because it extends ActionElement, it also carries all
     * the touch and animation attributes.
     */
    public static final class StateImageElement
            extends LockerConfig.ActionElement
    {
        public String src;
        public String state;

        public StateImageElement(Map<String, String> attrs)
        {
            super(attrs);
            this.state = attrs.get("state");
            this.src = attrs.get("src");
        }
    }

    public static final class SrcActionElement
            extends LockerConfig.ActionElement
    {
        public String src;

        public SrcActionElement(Map<String, String> attrs)
        {
            super(attrs);
            this.src = attrs.get("src");
        }
    }

    public static final class SrcActionElement2
            extends LockerConfig.ActionElement
    {
        public String src;

        public SrcActionElement2(Map<String, String> attrs)
        {
            super(attrs);
            this.src = attrs.get("src");
        }
    }

    public static class SrcTextElement extends LockerConfig.TextElement
    {
        public String src;

        public SrcTextElement(Map<String, String> attrs)
        {
            super(attrs);
            this.src = attrs.get("src");
        }
    }

    public static class SimpleTextElement
            extends LockerConfig.TextElement
    {
        public SimpleTextElement(Map<String, String> attrs)
        {
            super(attrs);
        }
    }

    /**
     * This is the element type held in the frame lists of ActionElement, ElementGroup and
     * ParticleElement. count becomes 0 when the key is absent.
     */
    public static final class StateFrameElement
            extends LockerConfig.BaseElement
    {
        public int count;
        public String src;
        public String state;

        public StateFrameElement(Map<String, String> attrs)
        {
            super(attrs);
            this.state = attrs.get("state");
            this.src = attrs.get("src");
            this.count = LockerConfig.parseInt(attrs.get("count"));
        }
    }

    public static class StateGroupElement
            extends LockerConfig.BaseElement
    {
        public ArrayList<LockerConfig.ActionElement> actionElements;
        public String state;
        public ArrayList<LockerConfig.TextElement> textElements;

        public StateGroupElement(Map<String, String> attrs)
        {
            super(attrs);
            this.state = attrs.get("state");
            this.textElements = new ArrayList();
            this.actionElements = new ArrayList();
        }

        /**
         * The overload is chosen by the argument's compile-time type: an ActionElement goes to
         * actionElements and a TextElement to textElements. The two hierarchies share only
         * BaseElement, so an argument typed as BaseElement matches neither overload and does not
         * compile.
         */
        public final void addElement(LockerConfig.ActionElement element)
        {
            this.actionElements.add(element);
        }

        public final void addElement(LockerConfig.TextElement element)
        {
            this.textElements.add(element);
        }
    }

    /**
     * Only weatherElements, which starts as an empty map, and textAnim are set here; textAnim
     * reads the capitalised TextAnim key. Every typed sub-element field starts null and has to be
     * assigned before use.
     */
    public static class TextAnimElement extends LockerConfig.BaseElement
    {
        public Map<String, ArrayList<LockerConfig.BaseElement>> weatherElements;
        public LockerConfig.EmptyActionElement conditionIcon;

        public LockerConfig.EmptyTextElement remind;
        public LockerConfig.EmptyTextElement2 temp;
        public LockerConfig.HeadElement condition;
        public LockerConfig.IconElement currentTemp;
        public LockerConfig.MoveElement weatherIcon;
        public LockerConfig.PlainTextElement city;
        public String textAnim;
        public LockerConfig.EmptyElement emptyElement;

        public TextAnimElement(Map<String, String> attr)
        {
            super(attr);
            weatherElements = new HashMap();
            textAnim = attr.get("TextAnim");
        }
    }

    public static class TextElement extends BaseElement
    {
        public String action;
        public int color;
        public String drawableBottom;
        public String format;
        public String isShadow;
        public String paras;
        public String pressed;
        public String text;
        public int size;
        public String alpha;
        public String drawableTop;
        public String drawableLeft;
        public String drawableRight;
        public int drawablePadding;

        public TextElement(Map<String, String> attrs)
        {
            super(attrs);
            // A missing or invalid color leaves the text white, and size and drawablePadding
            // become 0 when absent.
            this.color = LockerConfig.parseColor(ExpressionEvaluator.removeHashes(attrs.get("color")));
            this.size = LockerConfig.parseInt(attrs.get("size"));
            this.text = attrs.get("text");
            this.paras = attrs.get("paras");
            this.alpha = attrs.get("alpha");
            this.format = attrs.get("format");
            this.action = attrs.get("action");
            this.pressed = attrs.get("pressed");
            this.isShadow = attrs.get("is_shadow");
            this.drawableLeft = attrs.get("drawable_left");
            this.drawableTop = attrs.get("drawable_top");
            this.drawableRight = attrs.get("drawable_right");
            this.drawableBottom = attrs.get("drawable_bottom");
            this.drawablePadding = LockerConfig.parseInt(attrs.get("drawable_padding"));
        }
    }

    /**
     * Holds three raw strings read from tuding_normal, tuding_pressed and tuding_state.
     */
    public static class TudingElement extends BaseElement
    {
        public String tudingNormal;
        public String tudingPressed;
        public String tudingState;

        public TudingElement(Map<String, String> attrs)
        {
            super(attrs);
            this.tudingNormal = attrs.get("tuding_normal");
            this.tudingPressed = attrs.get("tuding_pressed");
            this.tudingState = attrs.get("tuding_state");
        }
    }

    /**
     * This field is static, so each new LockerConfig replaces the context held for all instances.
     */
    private static Context appContext;
    private AxisSettings axisSettings;
    /**
     * Top-level elements, kept in the order addElement was called.
     */
    private ArrayList<BaseElement> elements = new ArrayList();
    private LockerInfo lockerInfo;

    public LockerConfig(Context context)
    {
        appContext = context;
    }

    public final void addElement(BaseElement element)
    {
        this.elements.add(element);
    }

    /**
     * Returns the backing list itself, so any change made through it changes this config.
     */
    public final ArrayList<BaseElement> getElements()
    {
        return this.elements;
    }

    /**
     * Only the text true, in any letter case, gives true. Null, 1 or yes all give false.
     */
    public static boolean parseBool(String s)
    {
        boolean value = false;
        if (s == null)
            return false;
        try
        {
            value = Boolean.parseBoolean(s);
        }
        catch (NumberFormatException e)
        {
        }
        return value;
    }

    /**
     * Null returns 0 without printing anything. Text that is not a plain decimal int, such as
     * 12px, 1.5 or a number beyond the int range, prints a stack trace and also returns 0, so a
     * caller cannot tell a parse failure from a real 0.
     */
    public static int parseInt(String s)
    {
        int value = 0;
        if (s == null)
            return 0;
        try
        {
            value = Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Null returns 0 without printing anything. Text that cannot be parsed, such as 10dp, prints a
     * stack trace and returns 0.
     */
    public static float parseFloat(String s)
    {
        float value = 0;
        if (s == null)
            return 0;
        try
        {
            value = Float.parseFloat(s);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
        return value;
    }

    // Parses an RRGGBB hex string into an opaque color
    public static int parseColor(String s)
    {
        // Null gives opaque white, the same fallback used for text that cannot be parsed.
        if (s == null)
            return Color.rgb(255, 255, 255);

        try
        {
            // For example, FF8000 gives r 255, g 128 and b 0. Bits above the low 24 are masked
            // away, so 7FFF0000 keeps only FF0000. A value like 80FF0000 is out of int range, so
            // parseInt throws and the method falls back to white.
            int color = Integer.parseInt(s, 16);
            int r = (0xFF0000 & color) >> 16;
            int g = (0xFF00 & color) >> 8;
            int b = 0xFF & color;
            return Color.rgb(r, g, b);
        }
        catch (NumberFormatException numberformatexception)
        {
            numberformatexception.printStackTrace();
        }

        return Color.rgb(255, 255, 255);
    }

    /**
     * Builds a default LockerInfo on first use when nothing was set, and again after
     * setLockerInfo(null).
     */
    public final LockerInfo getLockerInfo()
    {
        if (this.lockerInfo == null)
            this.lockerInfo = new LockerInfo();

        return this.lockerInfo;
    }

    public final void setLockerInfo(LockerInfo info)
    {
        this.lockerInfo = info;
    }

    public final AxisSettings getAxisSettings()
    {
        // The defaults read ThemeHelper pixel sizes at the moment of this first call.
        if (this.axisSettings == null)
            this.axisSettings = new AxisSettings();

        return this.axisSettings;
    }

    public final void setAxisSettings(AxisSettings info)
    {
        this.axisSettings = info;
    }
}
