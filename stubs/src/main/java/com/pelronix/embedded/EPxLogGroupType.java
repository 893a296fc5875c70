/* Stand-in for the Pelronix embedded engine's log group (com.pelronix.embedded.EPxLogGroupType). */
package com.pelronix.embedded;

public enum EPxLogGroupType {
    EPxLogGroupEngine, EPxLogGroupScript
}
