package com.google.android.apps.lightcycle.panorama;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the GUI elements drawn over the capture view: draws them in the order they were added and
 * hands a touch to them until one takes it.
 */
public class GuiManager {

    /**
     * Returning true takes the touch; elements after it do not see that event.
     */
    public interface GuiElement {
        void draw(float[] matrix);

        boolean handleEvent(MotionEvent event);
    }

    private final List<GuiElement> elements = new ArrayList<>();

    public void addElement(GuiElement element) {
        elements.add(element);
    }

    public void draw(float[] matrix) {
        for (GuiElement element : elements) {
            element.draw(matrix);
        }
    }

    public boolean handleEvent(MotionEvent event) {
        // The first element added gets the first chance at a touch, although later ones are drawn
        // over it.
        for (GuiElement element : elements) {
            if (element.handleEvent(event)) {
                return true;
            }
        }
        return false;
    }
}
