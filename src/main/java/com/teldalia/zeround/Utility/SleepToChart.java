/*
 * Plain value holder with no checks; SleepView reads type and angle through the getters when it
 * draws, and both default to 0.
 */
package com.teldalia.zeround.Utility;

/**
 * One point of the sleep ring: the sleep type code that starts at this angle (0-360 for the time
 * of day, 0 at midnight).
 */
public class SleepToChart {
    private int type;
    private float angle;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getAngle() {
        return angle;
    }
}
