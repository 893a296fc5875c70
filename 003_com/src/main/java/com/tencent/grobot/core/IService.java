package com.tencent.grobot.core;

/**
 * Marker for the services that GRobot creates by name through their no-arg constructor.
 */
public interface IService {
}
