/* Stand-in for the Pelronix embedded engine's keyboard delegate (com.pelronix.embedded.IPxInputDelegate). */
package com.pelronix.embedded;

public interface IPxInputDelegate {
    boolean OnActivateInput(EPxKeyBoardType keyboardType, String text, String title, IPxInputTextListener listener);

    boolean OnDeactivateInput();
}
