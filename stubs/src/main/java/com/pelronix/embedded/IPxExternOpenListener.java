/* Stand-in for the Pelronix embedded engine's window-open reply handle (com.pelronix.embedded.IPxExternOpenListener). */
package com.pelronix.embedded;

public interface IPxExternOpenListener {
}
