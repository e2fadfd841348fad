/*
 * Builds a ManagerData object from an XML string that describes panorama scenes, using Android's
 * pull parser. parse creates a fresh ManagerData and stores it in a field that every parse method
 * writes into, then walks the tree top-down: parseRoot expects a DetuVr root, parseSettings fills
 * the settings, parseScenes creates a Scenes and calls parseScene for each scene child, and
 * parseScene fills one PanoramaData from its preview, image, view, hotspot and backgroundmusic
 * children. Unknown elements at every level are consumed whole by skipElement. setBasePath has to
 * be called before parse, because any path that starts with a slash or backslash gets that base
 * path put in front of it.
 */
package com.player.parser;

import android.util.Log;
import android.util.Xml;

import com.player.data.ManagerData;
import com.player.data.Settings;
import com.player.data.panoramas.BackMusic;
import com.player.data.panoramas.Hotspot;
import com.player.data.panoramas.Image;
import com.player.data.panoramas.ImageViewData;
import com.player.data.panoramas.PanoramaData;
import com.player.data.panoramas.Preview;
import com.player.data.panoramas.Scenes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ManagerDataParser {
    /**
     * Holds the result of the current parse; each parse call replaces it, so one instance must not
     * run two parses at the same time.
     */
    private ManagerData managerData;
    private String basePath;
    /**
     * Never assigned, so it stays null; with a null namespace, require checks only the event type
     * and the element name.
     */
    private String namespace;

    /**
     * Read only by parse, which copies it into the new ManagerData; changing it later does not
     * alter data already returned.
     */
    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }


    /**
     * Errors never reach the caller: any exception is logged, and the ManagerData built up to that
     * point is returned without the parts that were not yet parsed.
     */
    public ManagerData parse(String data) {
        managerData = new ManagerData();
        managerData.basePath = this.basePath;
        try{
            // A NumberFormatException from a badly formed numeric attribute is caught by none of
            // the methods below, so it ends the whole parse here.
            ByteArrayInputStream input = new ByteArrayInputStream(data.getBytes("utf-8"));
            parseStream(input);
        }catch (Exception e){
            Log.e("PanoPlayer", "configureManagerData is null");
            e.printStackTrace();
        }

        return managerData;
    }

    private void parseStream(InputStream in) throws IOException {
        XmlPullParser parser = Xml.newPullParser();
        try {
            // With namespace processing off, getName returns the raw tag name, including any
            // prefix.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // The bytes are the document text in UTF-8, whatever charset its declaration names.
            parser.setInput(in, "utf-8");
            // nextTag moves past the prolog and whitespace to the first start tag; if that tag is
            // not DetuVr, the require in parseRoot throws.
            parser.nextTag();
            parseRoot(parser);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after caught parser errors as well; the IOException that close can throw is the
            // only checked exception that leaves this method.
            in.close();
        }

    }


    private void parseRoot(XmlPullParser parser) {
        try {
            parser.require(XmlPullParser.START_TAG, namespace, "DetuVr");
            // Each child is consumed up to its own end tag by the method it is handed to, so the
            // next END_TAG seen at this level is the root's closing tag, which ends the loop.
            while (parser.next() != XmlPullParser.END_TAG) {
                if(parser.getEventType() != XmlPullParser.START_TAG){
                    continue;
                }
                String name = parser.getName();

                // A second settings or scenes element replaces the first, since both are stored
                // straight into managerData.
                if (name.equals("settings")){
                    parseSettings(parser);
                }else if(name.equals("scenes")){
                    parseScenes(parser);
                }else{
                    skipElement(parser);
                }
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attributes have to be read now, while the parser still sits on the settings start tag; each
     * advance moves away from it.
     */
    private void parseSettings(XmlPullParser parser) throws IOException, XmlPullParserException {
        Settings s = new Settings();
        s.panoinit = parser.getAttributeValue(null, "init");
        s.title = parser.getAttributeValue(null, "title");
        s.initmode = parser.getAttributeValue(null, "initmode");

        // Only the exact lowercase text true enables VR; a missing attribute, TRUE or yes all give
        // false.
        String vrString = parser.getAttributeValue(null, "enablevr");
        if ("true".equals(vrString)) {
            s.enablevr = true;
        } else {
            s.enablevr = false;
        }
        managerData.settings = s;

        parser.require(XmlPullParser.START_TAG, namespace, "settings");
        // Advances to the next END_TAG, which for a settings element with no children is its own
        // closing tag, where the loop in parseRoot picks up again; the leaf parsers below end the
        // same way.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
        }
    }


    private void parseScenes(XmlPullParser parser) {
        // Created before any child is read, so an empty scenes element still leaves
        // managerData.scenes non-null.
        managerData.scenes = new Scenes();
        try {
            // If the require fails, the exception is caught below and no scenes are added.
            parser.require(XmlPullParser.START_TAG, namespace, "scenes");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();
                if (name.equals("scene")) {
                    parseScene(parser);
                } else {
                    skipElement(parser);
                }
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * A scene joins the list only after all its children have been parsed; a parser or I/O error
     * inside it returns early and drops the whole scene.
     */
    private void parseScene(XmlPullParser parser) {
        PanoramaData panoramaData = new PanoramaData();


        panoramaData.name = parser.getAttributeValue(null, "name");
        panoramaData.title = parser.getAttributeValue(null, "title");
        panoramaData.thumbUrl = parser.getAttributeValue(null, "thumburl");

        // Example: with basePath /data/pano, thumburl /t.jpg becomes /data/pano/t.jpg, while t.jpg
        // or a full URL is kept as given; a missing thumburl stays null.
        if (panoramaData.thumbUrl != null && (panoramaData.thumbUrl.startsWith("\\") || panoramaData.thumbUrl.startsWith("/"))) {
            panoramaData.thumbUrl = managerData.basePath + panoramaData.thumbUrl;
        }


        // Defaults, so a scene without a preview, image or view element still has non-null
        // objects; the child parsers replace them as a whole rather than filling them in.
        panoramaData.imageViewData = new ImageViewData();
        panoramaData.preview = new Preview();
        panoramaData.image = new Image();

        try {
            parser.require(XmlPullParser.START_TAG, namespace, "scene");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("preview")) {
                    parsePreview(panoramaData, parser);
                } else if (name.equals("image")) {
                    parseImage(panoramaData, parser);
                } else if (name.equals("view")) {
                    parseView(panoramaData, parser);
                } else if (name.equals("hotspot")) {
                    parseHotspot(panoramaData, parser);
                } else if (name.equals("backgroundmusic")) {
                    parseBackgroundMusic(panoramaData, parser);
                } else {
                    skipElement(parser);
                }
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Scenes are kept in document order.
        managerData.scenes.panoramalist.add(panoramaData);
    }

    private void parsePreview(PanoramaData panoramaData, XmlPullParser parser) throws IOException, XmlPullParserException {
        Preview p = new Preview();
        p.type = parser.getAttributeValue(null, "type");
        String path = parser.getAttributeValue(null, "url");
        // Expects a url attribute; the base path prefix rule is the same as for thumburl.
        if (path.startsWith("\\") || path.startsWith("/")) {
            p.url = managerData.basePath + path;
        } else {
            p.url = path;
        }
        panoramaData.preview = p;
        parser.require(XmlPullParser.START_TAG, namespace, "preview");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
        }
    }



    /**
     * Every optional attribute is tested for presence and then parsed as a float; an absent one
     * leaves the field at its default in Image.
     */
    private void parseImage(PanoramaData panoramaData, XmlPullParser parser) throws IOException, XmlPullParserException {
        Image image = new Image();
        image.type = parser.getAttributeValue(null, "type");
        String path = parser.getAttributeValue(null, "url");
        if (path.startsWith("/") || path.startsWith("\\")) {
            image.url = managerData.basePath + path;
        } else {
            image.url = path;
        }

        // Kept as raw strings and null when the attribute is absent.
        image.devicename = parser.getAttributeValue(null, "devicename");
        image.rectdata = parser.getAttributeValue(null, "rectdata");

        if (parser.getAttributeValue(null, "degree") != null) {
            image.degree = Float.parseFloat(parser.getAttributeValue(null, "degree"));
        }
        if (parser.getAttributeValue(null, "maskdre") != null) {
            // maskdegree is read from the attribute named maskdre.
            image.maskdegree = Float.parseFloat(parser.getAttributeValue(null, "maskdre"));
        }
        if (parser.getAttributeValue(null, "rx") != null) {
            image.rx = Float.parseFloat(parser.getAttributeValue(null, "rx"));
        }
        if (parser.getAttributeValue(null, "ry") != null) {
            image.ry = Float.parseFloat(parser.getAttributeValue(null, "ry"));
        }
        if (parser.getAttributeValue(null, "rz") != null) {
            image.rz = Float.parseFloat(parser.getAttributeValue(null, "rz"));
        }
        if (parser.getAttributeValue(null, "dr") != null) {
            // Integer fields take the float value cut toward zero: dr 12.9 gives 12, and -3.5
            // gives -3.
            image.dr = (int) (Float.parseFloat(parser.getAttributeValue(null, "dr")));
        }
        if (parser.getAttributeValue(null, "centerx") != null) {
            image.centerx = (int) (Float.parseFloat(parser.getAttributeValue(null, "centerx")));
        }
        if (parser.getAttributeValue(null, "centery") != null) {
            image.centery = (int) (Float.parseFloat(parser.getAttributeValue(null, "centery")));
        }
        if (parser.getAttributeValue(null, "yaw") != null) {
            image.yaw = Float.parseFloat(parser.getAttributeValue(null, "yaw"));
        }
        if (parser.getAttributeValue(null, "pitch") != null) {
            image.pitch = Float.parseFloat(parser.getAttributeValue(null, "pitch"));
        }
        if (parser.getAttributeValue(null, "roll") != null) {
            image.roll = Float.parseFloat(parser.getAttributeValue(null, "roll"));
        }
        // The groups with suffixes 2, 3 and 4 repeat the dr, centerx, centery, yaw, pitch and roll
        // reads into fields with the same suffixes.
        if (parser.getAttributeValue(null, "dr2") != null) {
            image.dr2 = (int) (Float.parseFloat(parser.getAttributeValue(null, "dr2")));
        }

        if (parser.getAttributeValue(null, "centerx2") != null) {
            image.centerx2 = (int) (Float.parseFloat(parser.getAttributeValue(null, "centerx2")));
        }

        if (parser.getAttributeValue(null, "centery2") != null) {
            image.centery2 = (int) (Float.parseFloat(parser.getAttributeValue(null, "centery2")));
        }

        if (parser.getAttributeValue(null, "yaw2") != null) {
            image.yaw2 = Float.parseFloat(parser.getAttributeValue(null, "yaw2"));
        }

        if (parser.getAttributeValue(null, "pitch2") != null) {
            image.pitch2 = Float.parseFloat(parser.getAttributeValue(null, "pitch2"));
        }

        if (parser.getAttributeValue(null, "roll2") != null) {
            image.roll2 = Float.parseFloat(parser.getAttributeValue(null, "roll2"));
        }


        if (parser.getAttributeValue(null, "dr3") != null) {
            image.dr3 = (int) (Float.parseFloat(parser.getAttributeValue(null, "dr3")));
        }

        if (parser.getAttributeValue(null, "centerx3") != null) {
            image.centerx3 = (int) (Float.parseFloat(parser.getAttributeValue(null, "centerx3")));
        }

        if (parser.getAttributeValue(null, "centery3") != null) {
            image.centery3 = (int) (Float.parseFloat(parser.getAttributeValue(null, "centery3")));
        }

        if (parser.getAttributeValue(null, "yaw3") != null) {
            image.yaw3 = Float.parseFloat(parser.getAttributeValue(null, "yaw3"));
        }

        if (parser.getAttributeValue(null, "pitch3") != null) {
            image.pitch3 = Float.parseFloat(parser.getAttributeValue(null, "pitch3"));
        }

        if (parser.getAttributeValue(null, "roll3") != null) {
            image.roll3 = Float.parseFloat(parser.getAttributeValue(null, "roll3"));
        }


        if (parser.getAttributeValue(null, "dr4") != null) {
            image.dr4 = (int) (Float.parseFloat(parser.getAttributeValue(null, "dr4")));
        }

        if (parser.getAttributeValue(null, "centerx4") != null) {
            image.centerx4 = (int) (Float.parseFloat(parser.getAttributeValue(null, "centerx4")));
        }

        if (parser.getAttributeValue(null, "centery4") != null) {
            image.centery4 = (int) (Float.parseFloat(parser.getAttributeValue(null, "centery4")));
        }

        if (parser.getAttributeValue(null, "yaw4") != null) {
            image.yaw4 = Float.parseFloat(parser.getAttributeValue(null, "yaw4"));
        }

        if (parser.getAttributeValue(null, "pitch4") != null) {
            image.pitch4 = Float.parseFloat(parser.getAttributeValue(null, "pitch4"));
        }

        if (parser.getAttributeValue(null, "roll4") != null) {
            image.roll4 = Float.parseFloat(parser.getAttributeValue(null, "roll4"));
        }

        if (parser.getAttributeValue(null, "a") != null) {
            image.a = Float.parseFloat(parser.getAttributeValue(null, "a"));
        }
        if (parser.getAttributeValue(null, "b") != null) {
            image.b = Float.parseFloat(parser.getAttributeValue(null, "b"));
        }
        if (parser.getAttributeValue(null, "c") != null) {
            image.c = Float.parseFloat(parser.getAttributeValue(null, "c"));
        }

        if (parser.getAttributeValue(null, "d") != null) {
            image.d = Float.parseFloat(parser.getAttributeValue(null, "d"));
        }

        if (parser.getAttributeValue(null, "e") != null) {
            image.e = Float.parseFloat(parser.getAttributeValue(null, "e"));
        }


        if (parser.getAttributeValue(null, "width") != null) {
            image.width = (int) (Float.parseFloat(parser.getAttributeValue(null, "width")));
        }
        if (parser.getAttributeValue(null, "height") != null) {
            image.height = (int) (Float.parseFloat(parser.getAttributeValue(null, "height")));
        }
        if (parser.getAttributeValue(null, "owidth") != null) {
            // owidth and oheight fill originwidth and originheight.
            image.originwidth = (int) (Float.parseFloat(parser.getAttributeValue(null, "owidth")));
        }
        if (parser.getAttributeValue(null, "oheight") != null) {
            image.originheight = (int) (Float.parseFloat(parser.getAttributeValue(null, "oheight")));
        }

        if (parser.getAttributeValue(null, "device") != null) {
            // Parsed as a float and then cut, so both 2 and 2.0 give 2.
            image.device = (int)(Float.parseFloat(parser.getAttributeValue(null, "device")));
        }


        // Replaces the default Image made in parseScene; a second image element in the same scene
        // replaces the first.
        panoramaData.image = image;

        parser.require(XmlPullParser.START_TAG, namespace, "image");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
        }
    }


    /**
     * Follows the same pattern as parseImage, but every numeric field stays a float.
     */
    private void parseView(PanoramaData panoramaData, XmlPullParser parser) throws IOException, XmlPullParserException {
        ImageViewData imageViewData = new ImageViewData();

        if (parser.getAttributeValue(null, "hlookat") != null) {
            imageViewData.hlookat = Float.parseFloat(parser.getAttributeValue(null, "hlookat"));
        }
        if (parser.getAttributeValue(null, "vlookat") != null) {
            imageViewData.vlookat = Float.parseFloat(parser.getAttributeValue(null, "vlookat"));
        }
        if (parser.getAttributeValue(null, "fov") != null) {
            imageViewData.fov = Float.parseFloat(parser.getAttributeValue(null, "fov"));
        }
        if (parser.getAttributeValue(null, "fovmin") != null) {
            imageViewData.fovmin = Float.parseFloat(parser.getAttributeValue(null, "fovmin"));
        }
        if (parser.getAttributeValue(null, "fovmax") != null) {
            imageViewData.fovmax = Float.parseFloat(parser.getAttributeValue(null, "fovmax"));
        }
        if (parser.getAttributeValue(null, "defovmax") != null) {
            imageViewData.defovmax = Float.parseFloat(parser.getAttributeValue(null, "defovmax"));
        }

        if (parser.getAttributeValue(null, "hlookatmin") != null) {
            imageViewData.hlookatmin = Float.parseFloat(parser.getAttributeValue(null, "hlookatmin"));
        }
        if (parser.getAttributeValue(null, "hlookatmax") != null) {
            imageViewData.hlookatmax = Float.parseFloat(parser.getAttributeValue(null, "hlookatmax"));
        }

        if (parser.getAttributeValue(null, "vlookatmin") != null) {
            imageViewData.vlookatmin = Float.parseFloat(parser.getAttributeValue(null, "vlookatmin"));
        }

        if (parser.getAttributeValue(null, "vlookatmax") != null) {
            imageViewData.vlookatmax = Float.parseFloat(parser.getAttributeValue(null, "vlookatmax"));
        }

        if (parser.getAttributeValue(null, "vrfov") != null) {
            imageViewData.vrfov = Float.parseFloat(parser.getAttributeValue(null, "vrfov"));
        }

        if (parser.getAttributeValue(null, "righteye") != null) {
            imageViewData.righteye = Float.parseFloat(parser.getAttributeValue(null, "righteye"));
        }

        if (parser.getAttributeValue(null, "viewmode") != null) {
            imageViewData.viewmode = parser.getAttributeValue(null, "viewmode");
        }

        // Boolean.parseBoolean ignores case, so gyroEnable TRUE gives true, unlike the exact match
        // on true used for enablevr and the hotspot flags; any other text gives false.
        if (parser.getAttributeValue(null, "gyroEnable") != null) {
            imageViewData.gyroEnable = Boolean.parseBoolean(parser.getAttributeValue(null, "gyroEnable"));
        }


        panoramaData.imageViewData = imageViewData;

        parser.require(XmlPullParser.START_TAG, namespace, "view");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
        }
    }

    /**
     * Each hotspot element adds a new entry to hotspotList, in document order, rather than
     * replacing one as preview and image do.
     */
    private void parseHotspot(PanoramaData panoramaData, XmlPullParser parser) throws IOException, XmlPullParserException {
        Hotspot hotspot = new Hotspot();
        hotspot.name = parser.getAttributeValue(null, "name");

        if (parser.getAttributeValue(null, "ath") != null) {
            hotspot.ath = Float.parseFloat(parser.getAttributeValue(null, "ath"));
        }
        if (parser.getAttributeValue(null, "atv") != null) {
            // atv is stored with its sign flipped: atv 15 becomes -15, while nextatv below keeps
            // its sign.
            hotspot.atv = Float.parseFloat(parser.getAttributeValue(null, "atv"));
            hotspot.atv = -hotspot.atv;
        }

        if (parser.getAttributeValue(null, "nextath") != null) {
            hotspot.nextath = Float.parseFloat(parser.getAttributeValue(null, "nextath"));
        }
        if (parser.getAttributeValue(null, "nextatv") != null) {
            hotspot.nextatv = Float.parseFloat(parser.getAttributeValue(null, "nextatv"));
        }
        if (parser.getAttributeValue(null, "nextfov") != null) {
            hotspot.nextfov = Float.parseFloat(parser.getAttributeValue(null, "nextfov"));
        }

        if (parser.getAttributeValue(null, "alpha") != null) {
            hotspot.alpha = Float.parseFloat(parser.getAttributeValue(null, "alpha"));
        }
        if (parser.getAttributeValue(null, "scale") != null) {
            hotspot.scale = Float.parseFloat(parser.getAttributeValue(null, "scale"));
        }
        if (parser.getAttributeValue(null, "yoffset") != null) {
            hotspot.yoffset = Float.parseFloat(parser.getAttributeValue(null, "yoffset"));
        }
        // These string fields become null when the attribute is absent.
        hotspot.locdata = parser.getAttributeValue(null, "locdata");
        hotspot.eventtype = parser.getAttributeValue(null, "eventtype");
        hotspot.eventarg = parser.getAttributeValue(null, "eventarg");
        hotspot.style = parser.getAttributeValue(null, "style");
        hotspot.stylearg = parser.getAttributeValue(null, "stylearg");


        String hidden = parser.getAttributeValue(null, "hidden");
        if (hidden != null && hidden.equals("true")) {
            hotspot.hidden = true;
        } else {
            hotspot.hidden = false;
        }

        String checkrange = parser.getAttributeValue(null, "checkrange");
        if (checkrange != null && checkrange.equals("true")) {
            hotspot.checkrange = true;
        } else {
            hotspot.checkrange = false;
        }

        String isvrtiles = parser.getAttributeValue(null, "isvrtiles");
        if (isvrtiles != null && isvrtiles.equals("true")) {
            hotspot.isvrtiles = true;
        } else {
            hotspot.isvrtiles = false;
        }

        String role = parser.getAttributeValue(null, "role");
        // role is assigned only when present, so the default in Hotspot survives a missing
        // attribute, unlike the string fields above.
        if (role != null) {
            hotspot.role = role;
        }
        String onclick = parser.getAttributeValue(null, "onclick");
        // Same exact match on true as the other flags; a missing attribute gives false.
        hotspot._onclick = onclick != null && onclick.equals("true");

        // Added before the closing tag is reached; if the loop below throws, parseScene drops the
        // whole scene anyway.
        panoramaData.hotspotList.add(hotspot);

        parser.require(XmlPullParser.START_TAG, namespace, "hotspot");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
        }
    }


    private void parseBackgroundMusic(PanoramaData panoramaData, XmlPullParser parser) throws IOException, XmlPullParserException {
        BackMusic backMusic = new BackMusic();
        // Taken as given, with no base path prefix, unlike the preview and image urls.
        backMusic.url = parser.getAttributeValue(null, "url");
        if(parser.getAttributeValue(null, "volume") != null)
        {
            backMusic.volume = Float.parseFloat(parser.getAttributeValue(null, "volume"));
        }
        String isplay = parser.getAttributeValue(null, "isautoplay");
        if (isplay != null && isplay.equals("true")) {
            backMusic.isautoplay = true;
        } else {
            backMusic.isautoplay = false;
        }

        // A second backgroundmusic element in a scene replaces the first.
        panoramaData.backmp3 = backMusic;


        parser.require(XmlPullParser.START_TAG, namespace, "backgroundmusic");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
        }
    }


    /**
     * Consumes an element and all its descendants by counting depth: for a containing an empty b
     * and a c with text, starting on a the depth goes 2, 1, 2, 1, 0, stopping on the closing tag
     * of a, so the caller's next call to next reaches the following sibling.
     */
    private void skipElement(XmlPullParser parser) {
        try {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                // Callers invoke it only on a start tag; this IllegalStateException is not caught
                // here.
                throw new IllegalStateException();
            }
            int depth = 1;
            while (depth != 0) {
                switch (parser.next()) {
                    case XmlPullParser.END_TAG:
                        depth--;
                        break;
                    case XmlPullParser.START_TAG:
                        depth++;
                        break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
