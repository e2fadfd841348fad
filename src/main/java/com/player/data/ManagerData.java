/*
 * Maps the DetuVr XML root, with its settings and scenes, to Java objects using the Simple XML
 * Persister, and writes it back. parseXML reads a string into a tree of ManagerData, Settings,
 * Scenes, PanoramaData and their children, and writeToFile serializes that same tree to a file.
 * Both methods catch every exception and report failure as null or false.
 */
package com.player.data;

import com.player.data.panoramas.Scenes;

import java.io.File;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

@Root(name="DetuVr", strict=false)
public class ManagerData {
    /**
     * Positional %s placeholders, in order: settings init and title; scene name, title and
     * thumburl; hotspot name, eventtype, eventarg, style and stylearg; preview url; image type and
     * url.
     */
    static final String TEMPLATE_PANOSCENS = "<?xml version='1.0' encoding='UTF-8' ?>" +
            "<DetuVr>" +
            "<settings init='%s' initmode='default' enablevr='true' title='%s'></settings>" +
            "<scenes>" +
            "<scene name='%s' title='%s' thumburl='%s'> " +
            "<view hlookat='0' vlookat='0' fov='60' vrfov=\"95\" vrz=\"0.5\" righteye=\"0.2\" maxfov=\"170\" " +
            " gyroEnable=\"false\" viewmodel=\"default\" />" +
            "<hotspot alpha='100' scale='1' name='%s' ath='30' atv='30' eventtype='%s' eventarg='%s' " +
            "style='%s' stylearg='%s' />" +
            "<preview url='%s' /> " +
            "<image type='%s' url='%s'/> " +
            "<backgroundmusic  url=\"http://203.0.113.152:8092/data/banhusha.mp3\" volume=\"20\" isautoplay=\"false\" /></scene>" +
            "</scenes>" +
            "</DetuVr>";

    @Element(name="settings")
    public Settings settings;

    @Element(name="scenes")
    public Scenes scenes;

    /**
     * basePath and debugModel are not annotated, so the Persister neither reads nor writes them.
     */
    public String basePath;

    public boolean debugModel;

    public static ManagerData parseXML(String xmlStr) {
        ManagerData data = null;
        try {
            Serializer serializer = new Persister();
            data = serializer.read(ManagerData.class, xmlStr);

        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    public ManagerData createTemplate() {
        return parseXML(TEMPLATE_PANOSCENS);
    }

    public boolean writeToFile(File file) {
        boolean success;
        try {
            Serializer serializer = new Persister();
            serializer.write(this, file);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }
}
