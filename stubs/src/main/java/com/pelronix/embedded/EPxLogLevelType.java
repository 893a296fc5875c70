/* Stand-in for the Pelronix embedded engine's log level (com.pelronix.embedded.EPxLogLevelType). */
package com.pelronix.embedded;

public enum EPxLogLevelType {
    EPxLogLevelLog, EPxLogLevelDebug, EPxLogLevelWarn, EPxLogLevelError
}
