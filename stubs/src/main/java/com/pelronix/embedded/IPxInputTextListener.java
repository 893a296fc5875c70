/* Stand-in for the Pelronix embedded engine's text listener (com.pelronix.embedded.IPxInputTextListener). */
package com.pelronix.embedded;

public interface IPxInputTextListener {
    void OnInputText(String text, boolean termin, boolean enter, boolean escape);
}
