/* Stand-in for the APM SDK's string array holder (com.tencent.hawk.bridge.JArrS); only its type is used. */
package com.tencent.hawk.bridge;

public class JArrS {
}
