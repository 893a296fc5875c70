/* Stand-in for the ACE anti-cheat shell's Application base (com.ace.gshell.AceApplication): a plain Application. */
package com.ace.gshell;

import android.app.Application;

public class AceApplication extends Application {
}
