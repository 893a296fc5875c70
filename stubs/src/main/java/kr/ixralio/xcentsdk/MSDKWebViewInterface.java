/* Stand-in for the MSDK web-view front the app's SDK glue names (kr.ixralio.xcentsdk.MSDKWebViewInterface): records that it was set up. */
package kr.ixralio.xcentsdk;

public class MSDKWebViewInterface {
    public static int initCount = 0;

    public static void Init() {
        initCount++;
    }
}
