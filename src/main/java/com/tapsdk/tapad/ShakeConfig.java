package com.tapsdk.tapad;

/**
 * The shake interaction of a code bit: whether it is on, and per axis whether the tilt (degrees)
 * and the speed thresholds apply.
 */
public final class ShakeConfig {
    public boolean isShake;
    public boolean xDegreeEnable;
    public boolean yDegreeEnable;
    public boolean zDegreeEnable;
    public boolean xSpeedEnable;
    public boolean ySpeedEnable;
    public boolean zSpeedEnable;
    public int xDegree;
    public int yDegree;
    public int zDegree;
    public int xSpeed;
    public int ySpeed;
    public int zSpeed;
}
