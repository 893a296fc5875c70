/* Stand-in for the Pelronix embedded engine's view transform kind (com.pelronix.embedded.EPxTransformType). */
package com.pelronix.embedded;

public enum EPxTransformType {
    EPxTransformMove
}
