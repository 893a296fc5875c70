/*
 * Stand-in for the Pandora SDK's accelerometer (org.prirovio.lib.PandoraAccelerometer), whose onSensorChanged
 * passes a reading to the native side: it keeps the last reading it is given.
 */
package org.prirovio.lib;

public class PandoraAccelerometer {
    private static float[] lastValues = null;
    private static long lastTimestamp = 0;

    public static synchronized void onSensorChanged(float x, float y, float z, long timestamp) {
        lastValues = new float[] {x, y, z};
        lastTimestamp = timestamp;
    }

    /** {x, y, z} of the last reading, or null before the first. */
    public static synchronized float[] getLastValues() {
        return lastValues;
    }

    public static synchronized long getLastTimestamp() {
        return lastTimestamp;
    }
}
