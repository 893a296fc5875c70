/*
 * Stand-in for MSDK's login API (com.syrotro.gcloud.msdk.api.login.MSDKLogin). It records each request
 * ({what, channel, permissions, subChannel, extraJson}) and answers none by itself: a test delivers the result
 * with deliverLoginRet / deliverBaseRet, as the MSDK back end would. A successful login result becomes the
 * stored one that getLoginRet returns; logout forgets it.
 */
package com.syrotro.gcloud.msdk.api.login;

import com.syrotro.gcloud.msdk.api.MSDKRet;

import java.util.ArrayList;
import java.util.List;

public class MSDKLogin {
    private static MSDKLoginObserver sObserver = null;
    private static MSDKLoginRet sLoginRet = null;
    public static final List<String[]> requests = new ArrayList<>();

    public static void setLoginObserver(MSDKLoginObserver observer) {
        sObserver = observer;
    }

    public static void login(String channel, String permissions, String subChannel, String extraJson) {
        requests.add(new String[] {"login", channel, permissions, subChannel, extraJson});
    }

    public static void autoLogin() {
        requests.add(new String[] {"autoLogin", "", "", "", ""});
    }

    public static void logout(String channel, String subChannel, boolean channelOnly) {
        requests.add(new String[] {"logout", channel, "", subChannel, ""});
        sLoginRet = null;
    }

    public static boolean switchUser(boolean useLaunchUser, String extraJson) {
        requests.add(new String[] {"switchUser", "", "", "", extraJson});
        return true;
    }

    /** The stored login, or an empty result (retCode -1) when nobody is logged in. */
    public static MSDKLoginRet getLoginRet() {
        if (sLoginRet != null) {
            return sLoginRet;
        }
        MSDKLoginRet none = new MSDKLoginRet();
        none.retCode = -1;
        return none;
    }

    /** Test hook: the back end answers with a login result. */
    public static void deliverLoginRet(MSDKLoginRet ret) {
        if (ret.retCode == 0) {
            sLoginRet = ret;
        }
        if (sObserver != null) {
            sObserver.onLoginRetNotify(ret);
        }
    }

    /** Test hook: the back end answers with a base result (logout, switch, wake-up ...). */
    public static void deliverBaseRet(MSDKRet ret) {
        if (sObserver != null) {
            sObserver.onBaseRetNotify(ret);
        }
    }

    /** The last recorded request, or null. */
    public static String[] lastRequest() {
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }
}
