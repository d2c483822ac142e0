/*
 * Turns a lock screen XML stream into a LockerConfig by running a SAX parse whose handler builds
 * one element object per recognised start tag and, on the matching end tag, attaches it to the
 * screen or to an enclosing element. Every object being built lives in a field of this parser, so
 * the fields act as a one-deep stack per tag type, and nesting is resolved by checking which
 * parent fields are still non-null. A parse clears all of these fields first, fills them during
 * the handler callbacks, and returns the root object only if the whole parse finished without one
 * of the caught exceptions. All state belongs to the instance, so one instance can only run one
 * parse at a time.
 */
package com.eltelin.lockmarket.config;

import android.content.Context;

import com.eltelin.lockmarket.config.LockerConfig.ActionElement;
import com.eltelin.lockmarket.config.LockerConfig.ActionElement2;
import com.eltelin.lockmarket.config.LockerConfig.AnimActionElement;
import com.eltelin.lockmarket.config.LockerConfig.AxisSettings;
import com.eltelin.lockmarket.config.LockerConfig.ClickElement;
import com.eltelin.lockmarket.config.LockerConfig.ColorElement;
import com.eltelin.lockmarket.config.LockerConfig.CountElement;
import com.eltelin.lockmarket.config.LockerConfig.ElementGroup;
import com.eltelin.lockmarket.config.LockerConfig.EmptyActionElement;
import com.eltelin.lockmarket.config.LockerConfig.EmptyElement;
import com.eltelin.lockmarket.config.LockerConfig.EmptyTextElement;
import com.eltelin.lockmarket.config.LockerConfig.EmptyTextElement2;
import com.eltelin.lockmarket.config.LockerConfig.FormatImageElement;
import com.eltelin.lockmarket.config.LockerConfig.FrameAnimElement;
import com.eltelin.lockmarket.config.LockerConfig.GlPackageElement;
import com.eltelin.lockmarket.config.LockerConfig.HeadElement;
import com.eltelin.lockmarket.config.LockerConfig.IconElement;
import com.eltelin.lockmarket.config.LockerConfig.ImageElement;
import com.eltelin.lockmarket.config.LockerConfig.KeyGroupElement;
import com.eltelin.lockmarket.config.LockerConfig.KeySrcElement;
import com.eltelin.lockmarket.config.LockerConfig.LockerInfo;
import com.eltelin.lockmarket.config.LockerConfig.MeshElement;
import com.eltelin.lockmarket.config.LockerConfig.MoveElement;
import com.eltelin.lockmarket.config.LockerConfig.ParticleElement;
import com.eltelin.lockmarket.config.LockerConfig.PlainActionElement;
import com.eltelin.lockmarket.config.LockerConfig.PlainTextElement;
import com.eltelin.lockmarket.config.LockerConfig.RestrictedAreaElement;
import com.eltelin.lockmarket.config.LockerConfig.RotateElement;
import com.eltelin.lockmarket.config.LockerConfig.SimpleTextElement;
import com.eltelin.lockmarket.config.LockerConfig.SrcActionElement;
import com.eltelin.lockmarket.config.LockerConfig.SrcActionElement2;
import com.eltelin.lockmarket.config.LockerConfig.SrcTextElement;
import com.eltelin.lockmarket.config.LockerConfig.StateFrameElement;
import com.eltelin.lockmarket.config.LockerConfig.StateGroupElement;
import com.eltelin.lockmarket.config.LockerConfig.StateImageElement;
import com.eltelin.lockmarket.config.LockerConfig.TextAnimElement;
import com.eltelin.lockmarket.config.LockerConfig.TextElement;
import com.eltelin.lockmarket.config.LockerConfig.TudingElement;
import com.eltelin.lockmarket.config.element.ModeElement;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser of lock screen files.
 */
public final class LockScreenParser {

    /**
     * Passed to each LockerConfig created when the root tag is seen.
     */
    private Context context;
    /**
     * Each field from here to modeElement holds the element whose start tag is open and whose end
     * tag has not yet been seen; endElement attaches it and sets it back to null, so a non-null
     * value means "currently inside that tag".
     */
    private CountElement background;
    private SrcActionElement imageList;
    private ParticleElement ptclView;
    private RestrictedAreaElement cursor;
    private ActionElement2 slipeCursor;
    private AnimActionElement target;
    private StateFrameElement resource;
    private StateImageElement mask;
    private TextElement text;
    private PlainTextElement city;
    private EmptyElement pm25Element;
    private ActionElement image;
    private ColorElement time;
    private SimpleTextElement date;
    private ImageElement alarm;
    private SrcTextElement week;
    private TextAnimElement weather;
    private HeadElement conditionElement;
    private EmptyTextElement remindElement;
    private EmptyTextElement2 tempDiffElement;
    private EmptyActionElement lineElement;
    private IconElement currentTempElement;
    private MoveElement imageDesElement;
    private KeyGroupElement weatherAnimElement;
    private KeySrcElement weatherImageElement;
    private FormatImageElement dateImage;
    private LockerInfo lockerInfo;
    private StateGroupElement battery;
    private GlPackageElement ylglSurfaceView;
    private ElementGroup simulationClock;
    /**
     * Root result, created on the root start tag; parse returns this, and it stays null if the
     * stream never contains the root tag.
     */
    private LockerConfig screen;
    /**
     * One map reused for every start tag: fillAttributes clears and refills it just before each
     * element constructor is called with it.
     */
    private Map<String, String> attributeMap;
    private SrcActionElement2 inputEdit;
    private AxisSettings draglayerElement;
    private PlainActionElement maskView;
    private TudingElement tuDingElement;
    private RotateElement circleAnimationElement;
    private FrameAnimElement divisionImage;
    private MeshElement meshViewElement;
    private ClickElement clickViewElement;
    private ModeElement modeElement;
    /**
     * Stores the context for later LockerConfig creation; the shared attribute map is allocated
     * once here and lives as long as the parser.
     */
    public LockScreenParser(Context context) {
        this.attributeMap = new HashMap<String, String>();
        this.context = context;
    }

    /**
     * Returns null when parsing failed, when the input stream is null, or when the document had no
     * root tag (screen left null); otherwise returns the config built from the stream.
     */
    public final LockerConfig parse(InputStream input) {
        return parseXml(input) ? screen : null;
    }

    /**
     * Clears every in-progress element and the previous result so that a second parse on the same
     * instance cannot attach leftovers from an earlier, possibly aborted, stream to the new
     * config.
     */
    private void resetState() {
        background = null; imageList = null; ptclView = null; cursor = null; slipeCursor = null;
        target = null; resource = null; mask = null; text = null; city = null; pm25Element = null;
        image = null; time = null; date = null; alarm = null; week = null; weather = null;
        conditionElement = null; remindElement = null; tempDiffElement = null; lineElement = null;
        currentTempElement = null; imageDesElement = null; weatherAnimElement = null;
        weatherImageElement = null; dateImage = null; lockerInfo = null; battery = null;
        ylglSurfaceView = null; simulationClock = null; screen = null; inputEdit = null;
        draglayerElement = null; maskView = null; tuDingElement = null; circleAnimationElement = null;
        divisionImage = null; meshViewElement = null; clickViewElement = null; modeElement = null;
    }

    /**
     * Runs one full SAX pass over the stream and reports whether it finished; the built config
     * itself is left in the screen field for parse to return.
     */
    private boolean parseXml(InputStream input) {
        boolean parsed = false;
        // Must run before parsing, because the handler decides where children go purely from which
        // fields are non-null.
        resetState();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Every tag test in the handler compares the localName argument, which SAX parsers only
        // fill in reliably when namespace processing is on.
        factory.setNamespaceAware(true);
        try {
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // Done before the handler is set and before parsing starts, since features only take
            // effect for parses that begin after them.
            disableExternalEntities(reader);
            reader.setContentHandler(new ElementHandler());
            // With a null stream nothing is parsed and parsed stays false, so parse returns null
            // even though the reader was set up.
            if (input != null) {
                reader.parse(new InputSource(input));
                // Reached only when reader.parse returned normally; any exception below skips this
                // assignment.
                parsed = true;
            }
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            // Number format and null pointer errors are caught too, wherever in the handler they
            // arise, including inside the element constructors it calls; as with the parser's own
            // exceptions, the trace is printed and parse returns null. Other runtime exceptions
            // are not caught here and reach the caller of parse.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // False on a null stream or any caught exception; elements already added to screen before
        // the failure are discarded because parse then returns null.
        return parsed;
    }

    // Keeps lock screen files from pulling in external entities; readers without these features are left as they are.
    private static void disableExternalEntities(XMLReader reader) {
        // Each feature is set in its own try block so a reader that rejects the first one still
        // gets the second applied; rejection surfaces as a SAXException subtype and only prints a
        // trace.
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        try {
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies a tag's attributes into the map keyed by local name, so a namespace prefix does not
     * change the key; if two attributes share a local name in different namespaces, the later one
     * overwrites the earlier. A tag with no attributes leaves the map empty.
     */
    protected static void fillAttributes(Map<String, String> map, Attributes attrs) {
        // Clearing first keeps attributes of the previous tag from leaking into the next element,
        // since the same map serves every tag.
        map.clear();
        for (int i = 0, size = attrs.getLength(); i < size; i++) {
            map.put(attrs.getLocalName(i), attrs.getValue(i));
        }
    }

    /**
     * SAX callback handler that writes straight into the enclosing parser's fields; start tags
     * only create objects, and all linking of parents and children happens in endElement.
     */
    private final class ElementHandler extends DefaultHandler {
        /**
         * Matches the local name case-insensitively against the known tags and builds the element
         * for the first match, storing it in that tag's field; unrecognised tags are ignored and
         * their attributes are never read. A second open tag of the same type replaces the field's
         * object before the first is attached.
         */
        @Override
        public final void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
            // The root tag creates a fresh config without reading attributes; end tags that add to
            // screen depend on this having happened first.
            if ("ElteLinLockScreen".equalsIgnoreCase(localName)) {
                screen = new LockerConfig(context);
            } else if ("Cursor".equalsIgnoreCase(localName)) {
                // The same two-step pattern repeats for every tag: refill the shared map with this
                // tag's attributes, then build the element from it.
                fillAttributes(attributeMap, attributes);
                cursor = new RestrictedAreaElement(attributeMap);
            } else if ("Target".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                target = new AnimActionElement(attributeMap);
            } else if ("SlipeCursor".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                slipeCursor = new ActionElement2(attributeMap);
            } else if ("Resource".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                resource = new StateFrameElement(attributeMap);
            } else if ("Text".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                text = new TextElement(attributeMap);
            } else if ("Time".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                time = new ColorElement(attributeMap);
            } else if ("Alarm".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                alarm = new ImageElement(attributeMap);
            } else if ("Date".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                date = new SimpleTextElement(attributeMap);
            } else if ("Background".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                background = new CountElement(attributeMap);
            } else if ("Image".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                image = new ActionElement(attributeMap);
            } else if ("Week".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                week = new SrcTextElement(attributeMap);
            } else if ("PtclView".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                ptclView = new ParticleElement(attributeMap);
            } else if ("ImageList".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                imageList = new SrcActionElement(attributeMap);
            } else if ("InputEdit".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                inputEdit = new SrcActionElement2(attributeMap);
            } else if ("Mask".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                mask = new StateImageElement(attributeMap);
            } else if ("LockerInfo".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                lockerInfo = new LockerInfo(attributeMap);
            } else if ("Battery".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                battery = new StateGroupElement(attributeMap);
            } else if ("YLGLSURFACEView".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                ylglSurfaceView = new GlPackageElement(attributeMap);
            } else if ("SimulationClock".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                simulationClock = new ElementGroup(attributeMap);
            } else if ("DateImage".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                dateImage = new FormatImageElement(attributeMap);
            }else if ("Draglayer".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                draglayerElement = new AxisSettings(attributeMap);
            }else if("MaskView".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                maskView = new PlainActionElement(attributeMap);
            }else if("TuDing".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                tuDingElement = new TudingElement(attributeMap);
            }else if("CircleAnimation".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                circleAnimationElement = new RotateElement(attributeMap);
            }else if ("DivisionImage".equalsIgnoreCase(localName)) {
            	 fillAttributes(attributeMap, attributes);
            	 divisionImage = new FrameAnimElement(attributeMap);
            } else if ("Weather".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                weather = new TextAnimElement(attributeMap);
            } else if ("City".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                city = new PlainTextElement(attributeMap);
            }else if ("Pm25".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                pm25Element = new EmptyElement(attributeMap);
            } else if ("WeatherImage".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                weatherImageElement = new KeySrcElement(attributeMap);
            }else if ("Condition".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                conditionElement = new HeadElement(attributeMap);
            } else if ("ImageDes".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                imageDesElement = new MoveElement(attributeMap);
            }else if ("TempDiff".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                tempDiffElement = new EmptyTextElement2(attributeMap);
            } else if ("CurrentTemp".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                currentTempElement = new IconElement(attributeMap);
            } else if ("WeatherAnim".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                weatherAnimElement = new KeyGroupElement(attributeMap);
            }else if ("Remind".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                remindElement = new EmptyTextElement(attributeMap);
            }else if ("Line".equalsIgnoreCase(localName)) {
                fillAttributes(attributeMap, attributes);
                lineElement = new EmptyActionElement(attributeMap);
            }else if ("MeshView".equalsIgnoreCase(localName)) {
            	fillAttributes(attributeMap, attributes);
            	meshViewElement = new MeshElement(attributeMap);
            }else if ("ClickView".equalsIgnoreCase(localName)) {
            	fillAttributes(attributeMap, attributes);
            	clickViewElement = new ClickElement(attributeMap);
            }else if ("Mode".equalsIgnoreCase(localName)) {
            	fillAttributes(attributeMap, attributes);
            	modeElement = new ModeElement(attributeMap);
            }
        }

        /**
         * Attaches the finished element for the closing tag and resets its field to null.
         * Top-level tags go onto screen; child tags go onto the first non-null enclosing field in
         * a fixed priority order, and are dropped if no allowed parent is open. Each field is
         * nulled afterwards so a later sibling of the same tag starts clean.
         */
        @Override
        public final void endElement(String uri, String localName, String name) throws SAXException {
            // If no root tag was seen, screen is null here and the resulting null pointer
            // exception ends the parse with a null result.
            if ("Cursor".equalsIgnoreCase(localName)) {
                screen.addElement(cursor);
                cursor = null;
            } else if ("Weather".equalsIgnoreCase(localName)) {
                screen.addElement(weather);
                weather = null;
            } else if ("City".equalsIgnoreCase(localName)) {
            	// City, Pm25, Condition, ImageDes, TempDiff, CurrentTemp, WeatherAnim, Remind and
            	// Line are only meaningful inside Weather; outside it they are built but then
            	// discarded.
            	if (weather != null) {
            		weather.city = city;
				}
                city = null;
            } else if ("Pm25".equalsIgnoreCase(localName)) {
            	if (weather != null) {
            		weather.emptyElement = pm25Element;
				}
                pm25Element = null;
            } else if ("Condition".equalsIgnoreCase(localName)) {
            	if (weather != null) {
            		weather.condition = conditionElement;
				}
                conditionElement = null;
            } else if ("ImageDes".equalsIgnoreCase(localName)) {
            	if (weather != null) {
            		weather.weatherIcon = imageDesElement;
				}
                imageDesElement = null;
            }else if ("TempDiff".equalsIgnoreCase(localName)) {
            	if (weather != null) {
            		weather.temp = tempDiffElement;
				}
                tempDiffElement = null;
            } else if ("CurrentTemp".equalsIgnoreCase(localName)) {
            	if (weather != null) {
            		weather.currentTemp = currentTempElement;
				}
                currentTempElement = null;
            } else if ("WeatherAnim".equalsIgnoreCase(localName)) {
            	if (weather != null) {
            		// Keyed by the animation's key, so two WeatherAnim blocks with the same key
            		// inside one Weather keep only the later list. The list was filled by Image
            		// and PtclView end tags while this block was open.
            		weather.weatherElements.put(weatherAnimElement.key, weatherAnimElement.elements);
				}
                weatherAnimElement = null;
            } else if ("WeatherImage".equalsIgnoreCase(localName)) {
            	// WeatherImage attaches only while an ImageDes is still open, so it must be nested
            	// inside ImageDes; the end of ImageDes then hands the filled object to weather. A
            	// repeated key replaces the earlier source.
            	if (imageDesElement != null) {
            		imageDesElement.images.put(weatherImageElement.key, weatherImageElement.src);
				}
                weatherImageElement = null;
            }else if ("Remind".equalsIgnoreCase(localName)) {
            	if (weather != null) {
            		weather.remind = remindElement;
				}
                remindElement = null;
            }else if ("Line".equalsIgnoreCase(localName)) {
            	if (weather != null) {
            		weather.conditionIcon = lineElement;
				}
                lineElement = null;
            }else if ("Target".equalsIgnoreCase(localName)) {
                screen.addElement(target);
                target = null;
            } else if ("SlipeCursor".equalsIgnoreCase(localName)) {
                screen.addElement(slipeCursor);
                slipeCursor = null;
            } else if ("Image".equalsIgnoreCase(localName)) {
                // Battery takes priority over WeatherAnim, then the screen. For example, Image
                // inside Battery inside WeatherAnim goes to the battery, and a bare top-level
                // Image goes to screen.
                if (battery != null) {
                    battery.addElement(image);
                } else if (weatherAnimElement != null) {
                	weatherAnimElement.elements.add(image);
                } else {
                    screen.addElement(image);
                }
                image = null;
            } else if ("Text".equalsIgnoreCase(localName)) {
                // Text is only redirected by an open Battery; anywhere else, including inside
                // Weather, it is added straight to screen.
                if (battery != null) {
                    battery.addElement(text);
                } else {
                    screen.addElement(text);
                }
                text = null;
            } else if ("Alarm".equalsIgnoreCase(localName)) {
                screen.addElement(alarm);
                alarm = null;
            } else if ("Time".equalsIgnoreCase(localName)) {
                screen.addElement(time);
                time = null;
            } else if ("Date".equalsIgnoreCase(localName)) {
                screen.addElement(date);
                date = null;
            } else if ("Resource".equalsIgnoreCase(localName)) {
                // Resource joins the first open parent in this order. Tracing a Resource inside an
                // Image inside a Battery: cursor, target and slipeCursor are null, image is
                // non-null, so image receives it; the Image end tag then adds that image to the
                // battery. A Resource with none of these parents open is dropped.
                if (cursor != null) {
                    cursor.addResource(resource);
                } else if (target != null) {
                    target.addResource(resource);
                } else if (slipeCursor != null) {
                    slipeCursor.addResource(resource);
                } else if (image != null) {
                    image.addResource(resource);
                } else if (background != null) {
                    background.addResource(resource);
                } else if (ptclView != null) {
                    ptclView.addResource(resource);
                } else if (simulationClock != null) {
                    simulationClock.addResource(resource);
                }else if (maskView != null) {
                    maskView.addResource(resource);
                }
                resource = null;
            } else if ("Week".equalsIgnoreCase(localName)) {
                screen.addElement(week);
                week = null;
            } else if ("PtclView".equalsIgnoreCase(localName)) {
                // A particle view nested in WeatherAnim becomes part of that animation's element
                // list instead of a top-level screen element.
                if (weatherAnimElement != null) {
                	weatherAnimElement.elements.add(ptclView);
                } else {
                	screen.addElement(ptclView);
                }
                ptclView = null;
            } else if ("ImageList".equalsIgnoreCase(localName)) {
                screen.addElement(imageList);
                imageList = null;
            } else if ("InputEdit".equalsIgnoreCase(localName)) {
                screen.addElement(inputEdit);
                inputEdit = null;
            } else if ("Background".equalsIgnoreCase(localName)) {
                screen.addElement(background);
                background = null;
            } else if ("Mask".equalsIgnoreCase(localName)) {
                // Mask is given to cursor, else target, else image; a Mask under any other parent,
                // or at top level, is built and then discarded.
                if (cursor != null) {
                    cursor.mask = mask;
                } else if (target != null) {
                    target.mask = mask;
                } else if (image != null) {
                    image.mask = mask;
                }
                mask = null;
            } else if ("LockerInfo".equalsIgnoreCase(localName)) {
                // LockerInfo and Draglayer are stored through setters rather than added to the
                // screen's element list, so a repeated tag simply replaces the previous value.
                screen.setLockerInfo(lockerInfo);
                lockerInfo = null;
            } else if ("Battery".equalsIgnoreCase(localName)) {
                screen.addElement(battery);
                battery = null;
            } else if ("SimulationClock".equalsIgnoreCase(localName)) {
                screen.addElement(simulationClock);
                simulationClock = null;
            } else if ("DateImage".equalsIgnoreCase(localName)) {
                screen.addElement(dateImage);
                dateImage = null;
            } else if ("YLGLSURFACEView".equalsIgnoreCase(localName)) {
                screen.addElement(ylglSurfaceView);
                ylglSurfaceView = null;
            }else if("Draglayer".equalsIgnoreCase(localName)){
            	// The parsed axis settings go to the config as a single value, not as a drawable
            	// element.
            	screen.setAxisSettings(draglayerElement);
            	draglayerElement = null;
            } else if ("MaskView".equalsIgnoreCase(localName)) {
                screen.addElement(maskView);
                maskView = null;
            }else if ("TuDing".equalsIgnoreCase(localName)) {
                screen.addElement(tuDingElement);
                tuDingElement = null;
            }else if ("DivisionImage".equalsIgnoreCase(localName)) {
                screen.addElement(divisionImage);
                divisionImage = null;
            }else if ("CircleAnimation".equalsIgnoreCase(localName)) {
            	screen.addElement(circleAnimationElement);
            	circleAnimationElement = null;
            }else if("MeshView".equalsIgnoreCase(localName)) {
            	screen.addElement(meshViewElement);
            	meshViewElement = null;
            }else if("ClickView".equalsIgnoreCase(localName)) {
            	screen.addElement(clickViewElement);
            	clickViewElement = null;
            }else if("Mode".equalsIgnoreCase(localName)) {
            	// Mode is the last tag handled; any end tag not matched by this chain is ignored.
            	screen.addElement(modeElement);
            	modeElement = null;
            }
        }
    }
}
