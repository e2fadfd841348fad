/*
 * Lets the tween engine animate a PanoRenderer: the engine reads start values through getValues
 * and writes interpolated values through setValues, and the tween type picks which fields are
 * involved. Values come from the gesture controller's fov and angles and from the model's zOffset,
 * zNear and offsets. For a given type, writeValues reads the slots in the same order readValues
 * fills them, so values round-trip. Pitch and yaw written by the combined modes go to both the
 * gesture controller and the model, because applyViewLimits does not copy gesture angles into the
 * model while it is animating.
 */
package com.player.math;

import aurelienribon.tweenengine.TweenAccessor;

public class ViewTweenAccessor implements TweenAccessor {
    /**
     * Tween type codes; MODE_RESERVED has no case in either switch.
     */
    public final static int MODE_FOV = 1;
    public final static int MODE_FOV_ZOFFSET = 2;
    public final static int MODE_PITCH_ZOFFSET = 3;
    public final static int MODE_PITCH_YAW_FOV = 4;
    public final static int MODE_RESERVED = 5;
    public final static int MODE_FULL = 6;
    public final static int MODE_POSITION = 7;
    /**
     * MODE_VERTICAL_ANGLE reads and writes gesture.horizontalAngle, and MODE_HORIZONTAL_ANGLE
     * gesture.verticalAngle.
     */
    public final static int MODE_VERTICAL_ANGLE = 8;    
    public final static int MODE_HORIZONTAL_ANGLE = 9;

    @Override
    public int getValues(Object target, int tweenType, float[] returnValues) {
        return readValues((PanoRenderer) target, tweenType, returnValues);
    }

    @Override
    public void setValues(Object target, int tweenType, float[] newValues) {
        writeValues((PanoRenderer) target, tweenType, newValues);
    }

    /**
     * Each mode fills a set number of slots: MODE_FOV 1, MODE_FOV_ZOFFSET 2, MODE_PITCH_ZOFFSET 2,
     * MODE_PITCH_YAW_FOV 4, MODE_FULL 5, MODE_POSITION 2, and the two angle modes 1 each.
     * MODE_RESERVED and unknown types return 0, and no value is tweened.
     */
    public int readValues(PanoRenderer panoView, int tweenType, float[] returnValues) {
        int returnCode = 0;
        // A null renderer returns 0 with nothing filled in.
        if (panoView == null) {
            return returnCode;
        }
        switch (tweenType) {
            case MODE_FOV:
                returnValues[0] = panoView.gesture.getFov();
                returnCode = 1;
                break;
            // This and the other modes that read zOffset, zNear or offsets dereference model, so
            // they need it set.
            case MODE_FOV_ZOFFSET:
                returnValues[0] = panoView.gesture.getFov();
                returnValues[1] = panoView.model.zOffset;
                returnCode = 2;
                break;
            case MODE_PITCH_ZOFFSET:
                // Pitch is angles[1] and yaw angles[2], the same indices applyViewLimits copies
                // into the model.
                returnValues[0] = panoView.gesture.getAngles()[1];
                returnValues[1] = panoView.model.zOffset;
                returnCode = 2;
                break;
            case MODE_PITCH_YAW_FOV:
                returnValues[0] = panoView.gesture.getFov();
                returnValues[1] = panoView.gesture.getAngles()[1];
                returnValues[2] = panoView.gesture.getAngles()[2];
                returnValues[3] = panoView.model.zOffset;
                returnCode = 4;
                break;
            case MODE_FULL:
                returnValues[0] = panoView.gesture.getFov();
                returnValues[1] = panoView.gesture.getAngles()[1];
                returnValues[2] = panoView.gesture.getAngles()[2];
                returnValues[3] = panoView.model.zOffset;
                returnValues[4] = panoView.model.zNear;
                returnCode = 5;
                break;
            case MODE_POSITION:
                returnValues[0] = panoView.model.offsetX;
                returnValues[1] = panoView.model.offsetY;
                returnCode = 2;
                break;
            case MODE_VERTICAL_ANGLE:
            	returnValues[0] = panoView.gesture.horizontalAngle;
            	returnCode = 1;
            	break;
            case MODE_HORIZONTAL_ANGLE:
            	returnValues[0] = panoView.gesture.verticalAngle;
            	returnCode = 1;
            	break;        	
        }

        return returnCode;
    }

    /**
     * Writes nothing when model is null, even for modes that only touch the gesture controller.
     */
    public void writeValues(PanoRenderer panoView, int tweenType, float[] newValues) {
        if (panoView != null && panoView.model != null) {
            switch (tweenType) {
                case MODE_FOV:
                    panoView.gesture.setFov(newValues[0]);
                    break;
                case MODE_FOV_ZOFFSET:
                    panoView.gesture.setFov(newValues[0]);
                    panoView.model.zOffset = newValues[1];
                    break;
                case MODE_PITCH_ZOFFSET:
                    // Pitch goes through setHorizontalAngle here, while the angle modes below
                    // assign the field directly.
                    panoView.gesture.setHorizontalAngle(newValues[0]);
                    panoView.model.zOffset = newValues[1];
                    break;
                // Pitch and yaw go to both gesture and model, so the view moves during an
                // animation and the gesture controller holds the same angles when it ends.
                case MODE_PITCH_YAW_FOV:
                    panoView.gesture.setFov(newValues[0]);
                    panoView.gesture.setHorizontalAngle(newValues[1]);
                    panoView.model.pitch = newValues[1];
                    panoView.gesture.verticalAngle = newValues[2];
                    panoView.model.yaw = newValues[2];
                    panoView.model.zOffset = newValues[3];
                    break;
                // As the previous mode, plus zNear in slot 4.
                case MODE_FULL:
                    panoView.gesture.setFov(newValues[0]);
                    panoView.gesture.setHorizontalAngle(newValues[1]);
                    panoView.model.pitch = newValues[1];
                    panoView.gesture.verticalAngle = newValues[2];
                    panoView.model.yaw = newValues[2];
                    panoView.model.zOffset = newValues[3];
                    panoView.model.zNear = newValues[4];
                    break;
                case MODE_POSITION:
                    panoView.model.offsetX = newValues[0];
                    panoView.model.offsetY = newValues[1];
                    break;
                case MODE_VERTICAL_ANGLE:
                    panoView.gesture.horizontalAngle=newValues[0];
                    break;
                case MODE_HORIZONTAL_ANGLE:
                	panoView.gesture.verticalAngle = newValues[0];
                	break;
            }
        }
    }
}
