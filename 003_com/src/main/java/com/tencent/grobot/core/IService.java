package com.tencent.grobot.core;

/**
 * Marker for the services that GRobot creates by name through their no-arg constructor.
 */
public interface IService {

    /** Called when GRobot is destroyed: release threads and other resources. */
    default void onDestroy() {
    }
}
