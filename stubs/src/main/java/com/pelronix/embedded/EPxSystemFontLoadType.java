/* Stand-in for the Pelronix embedded engine's system-font load mode (com.pelronix.embedded.EPxSystemFontLoadType). */
package com.pelronix.embedded;

public enum EPxSystemFontLoadType {
    EPxSystemFontLoadEmpty
}
