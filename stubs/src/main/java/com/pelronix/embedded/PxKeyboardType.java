/* Stand-in for the Pelronix embedded engine's keyboard placement (com.pelronix.embedded.PxKeyboardType). */
package com.pelronix.embedded;

public enum PxKeyboardType {
    Cover, NoCover
}
