/* Stand-in for the Pelronix embedded engine's keyboard kind (com.pelronix.embedded.EPxKeyBoardType). */
package com.pelronix.embedded;

public enum EPxKeyBoardType {
    EPxKeyBoardTypeDefault, EPxKeyBoardTypeNumber, EPxKeyBoardTypePassword
}
