/* Stand-in for the Pelronix embedded engine's log listener (com.pelronix.embedded.IPxLogListener). */
package com.pelronix.embedded;

public interface IPxLogListener {
    void LogOutPut(EPxLogGroupType eLogGroup, EPxLogLevelType eLogLevel, String strLog);
}
