/* Stand-in for MSDK's login record (com.tencent.msdk.api.LoginRet). */
package com.tencent.msdk.api;

public class LoginRet {
    public int platform;
}
