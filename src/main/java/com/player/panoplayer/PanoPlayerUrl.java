/*
 * Builds the scene XML the player parses, either from a media url put into one of three templates,
 * from a raw XML string, or from a remote XML url, and turns it into ManagerData. Each media
 * setter fills an Image and Preview, and a format method writes preview url, image type and image
 * url into the template's three %s slots, replacing xmlstring. ParserManagerData parses xmlstring
 * at once when xmlurl is empty, and otherwise loads xmlurl through UrlLoader and parses the loaded
 * text. Both paths give the parser basePath, so call setBasePath before parsing.
 */
package com.player.panoplayer;

import android.text.TextUtils;

import com.player.data.ManagerData;
import com.player.data.panoramas.Image;
import com.player.data.panoramas.Preview;
import com.player.math.UrlLoader;
import com.player.parser.ManagerDataParser;

public class PanoPlayerUrl {

    /**
     * An empty value means parse the local xmlstring. Any other value wins over xmlstring. It must
     * not be null, because ParserManagerData calls equals on it.
     */
    private String xmlurl = "";
    /**
     * The %s slots are filled in this order: preview url, image type, image url.
     */
    private String  xmltemplate = "";
    private String PanoPlayer_360 = "";
    private String PanoPlayer_360Wangle = "";
    public String basePath;
    /**
     * Holds the last XML built or set. It stays null until a setter runs, and each later setter
     * overwrites it.
     */
    private String xmlstring;


    public PanoPlayerUrl(){
        //ссылка на шаблон обычного режима
        xmltemplate += "<DetuVr>";
        xmltemplate += "   <settings init=\"pano1\" initmode=\"default\"  enablevr=\"false\"  title=\"\"/>";
        xmltemplate += "   <scenes>";
        xmltemplate += "   \t<scene name=\"pano1\"  title=\"\"   thumburl=\"\"   >";
        xmltemplate += "        <preview url=\"%s\" type=\"CUBESTRIP\" />";
        xmltemplate += "        <image type=\"%s\" url=\"%s\" >";
        xmltemplate += "        </image> ";
        xmltemplate += "   \t</scene>";
        xmltemplate += "   </scenes>";
        xmltemplate += "</DetuVr>";

        //ссылка на шаблон 360 обычного фото
        PanoPlayer_360 = "<DetuVr>";
        // Fisheye view whose image is turned -90 on rz and ry. Horizontal look starts at -90 and
        // is held from -170 to -10, which is 80 either side of the start.
        PanoPlayer_360 += " <settings init=\"pano1\" initmode=\"default\""
                + " enablevr=\"false\"  title=\"\" /><scenes>"
                + "\t<scene name=\"pano1\"  title=\"\""
                + " thumburl=\"\"   ><preview url=\"%s\" type=\"CUBESTRIP\" />"
                + "<image type=\"%s\" url=\"%s\" rz=\"-90\" ry=\"-90\" device=\"360\" />"
                + "<view hlookat=\"-90\" hlookatmin=\"-170\""
                + " hlookatmax=\"-10\" vlookat=\"0\" vlookatmin=\"-50\""
                + " vlookatmax=\"50\" fov=\"65\" fovmin=\"20\" defovmax=\"95\""
                + " gyroEnable=\"false\" viewmode=\"fisheye\" />"
                + " </scene></scenes></DetuVr>";

        // ссылка на шаблон 360 wangle фото
        PanoPlayer_360Wangle = "<DetuVr>";
        // Unlike the other templates, this one has an empty preview type, a, b, c and d image
        // attributes, and no view element.
        PanoPlayer_360Wangle += " <settings init=\"pano1\" initmode=\"default\""
                + " enablevr=\"false\"  title=\"\"/>"
                + "<scenes><scene name=\"pano1\"  title=\"\""
                + "    thumburl=\"\"   ><preview url=\"%s\" type=\"\" />"
                + "<image type=\"%s\" url=\"%s\" a=\"0.0250\" b = \"0.0\""
                + " c = \"-0.195\" d = \"1.1\" ></image> "
                + "</scene></scenes></DetuVr>";

    }

    public void setBasePath(String path) {
        this.basePath = path;
    }

    /**
     * функция добавления ссылки на кубическое изображение
     */
    public void SetCubeUrlImage(String url, String preview_url) {
        Image image = new Image();
        image.url = url;
        image.type = "cube";
        Preview preview = new Preview();
        preview.url = preview_url;
        formatTemplateXml(image, preview);

    }

    /**
     * функция добавления ссылки на сферическое изображение
     */
    public void SetSphereUrlImage(String url, String preview_url) {
        Image image = new Image();
        image.url = url;
        image.type = "sphere";
        Preview preview = new Preview();
        preview.url = preview_url;
        formatTemplateXml(image, preview);
    }

    /**
     * функция добавления ссылки на WAngle
     */
    public void SetWImageUrl(String url) {
        Image image = new Image();
        image.url = url;
        image.type = "wangle";
        Preview preview = new Preview();
        // Wangle setters have no preview, so the preview url attribute comes out empty.
        preview.url = "";
        formatWangleXml(image, preview);
    }

    /**
     * функция добавления ссылки на WAngle
     */
    public void SetWVideoUrl(String url) {
        Image image = new Image();
        image.url = url;
        image.type = "wvideo";
        Preview preview = new Preview();
        preview.url = "";
        formatWangleXml(image, preview);
    }

    /**
     * функция добавления ссылки на обычное видео
     */
    public void SetVideoUrlImage(String url, String preview_url) {
    Image image = new Image();
        image.url = url;
        image.type = "video";
        Preview preview = new Preview();
        preview.url = preview_url;

        formatTemplateXml(image, preview);
    }

    /**
     * функция добавления ссылки на 360 видео
     */
    public void Set360VideoUrl(String url) {
        Image image = new Image();
        image.url = url;
        // This uses the same "video" type as SetVideoUrlImage; only the 360 template differs.
        image.type = "video";
        Preview preview = new Preview();
        preview.url = "";

        format360Xml(image, preview);

    }

    /**
     * функция добавления ссылки на 360 обычного фото
     */
    public void Set360ImageUrl(String url) {

        Image image = new Image();
        image.url = url;
        image.type = "sphere";
        Preview preview = new Preview();
        preview.url = "";

        format360Xml(image, preview);

    }


    private void format360Xml(Image image, Preview preview) {
        // Example: Set360ImageUrl("a&b.jpg") gives preview url "", type "sphere" and url
        // "a&amp;b.jpg". The type is not escaped because every setter passes a fixed literal.
        xmlstring = String.format(PanoPlayer_360, escape(preview.url), image.type,
                escape(image.url));
    }

    private void formatTemplateXml(Image image, Preview preview) {
        xmlstring = String.format(xmltemplate, escape(preview.url), image.type,
                escape(image.url));
    }


    private void formatWangleXml(Image image, Preview preview) {
        xmlstring = String.format(PanoPlayer_360Wangle, escape(preview.url),
                image.type, escape(image.url));
    }

    /**
     * Escapes a url for an XML attribute value; null stays the text "null", as String.format writes it.
     */
    private static String escape(String value) {
        // htmlEncode turns &, <, > and quotes into entities, so a url cannot close the attribute's
        // quotes.
        return TextUtils.htmlEncode(String.valueOf(value));
    }


    /**
     * Sets the XML directly, with no template. A later media setter replaces it, and it is ignored
     * while xmlurl is non-empty.
     */
    public void setXmlContent(String xmlstr) {
        this.xmlstring = xmlstr;
    }

    public void setXmlUrl(String url) {
        this.xmlurl = url;
    }

    /**
     * Delivers the result only through callback.Success: synchronously for local XML, or later
     * once the url has loaded.
     */
    public void ParserManagerData(final PanoPlayerParserCallBack callback) {
        if (xmlurl.equals("")) {
            ManagerDataParser parser = new ManagerDataParser();
            parser.setBasePath(basePath);
            callback.Success(parser.parse(xmlstring));
            return;
        }
        // load xml from xmlurl.
        UrlLoader.loadUrl(xmlurl, new UrlLoader.LoadCallback() {
            @Override
            public void Success(String content) {
                ManagerDataParser parser = new ManagerDataParser();
                parser.setBasePath(basePath);
                ManagerData data = parser.parse(content);
                callback.Success(data);
            }
        });

    }

    /**
     * Default callback does nothing; callers subclass it and override Success to receive the
     * parsed data.
     */
    public static class PanoPlayerParserCallBack {
        public void Success(ManagerData data){

        }
    }
}
