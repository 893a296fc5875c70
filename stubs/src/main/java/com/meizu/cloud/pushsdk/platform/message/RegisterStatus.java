/* Stand-in for Meizu push's register result (com.meizu.cloud.pushsdk.platform.message.RegisterStatus): code "200" is success. */
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

public class RegisterStatus implements Serializable {
    private final String code;
    private final String message;
    private final String pushId;

    public RegisterStatus(String code, String message, String pushId) {
        this.code = code;
        this.message = message;
        this.pushId = pushId;
    }

    public String getCode() { return code; }
    public String getMessage() { return message; }
    public String getPushId() { return pushId; }
}
