/*
 * Turns the static fields of ReportState into report strings. getStateCode picks a four-character
 * pattern for a state code, and mapForReport rewrites a value through a fixed table and an
 * optional custom mapper, then stores it back into ReportState. isSgame and isTestGame check the
 * current package name against fixed lists. Every method reads shared static state, so its result
 * depends on what was set in ReportState before the call.
 */
package com.tencent.kgvmp.policy;

import com.tencent.kgvmp.config.GameConfig;
import com.tencent.kgvmp.data.DataType;
import com.tencent.kgvmp.report.ReportState;

public class NetworkCodes {
    private static final String gamePackage = GameConfig.gamePackage;

    /**
     * Only the two package names below, with platform "7", give a result. The checks run in a
     * fixed priority order and the first match wins, so reordering them changes the output. For
     * example, code 1 with timeoutCode "30" gives "1XXX" whatever firstCode holds. Any other
     * package, platform or code, or a case where no field matches, returns null.
     */
    public static String getStateCode(int code) {
        switch (ReportState.getPackageName()) {
            case "com.tencent.tmgp.sgame":
            case "com.tencent.tmgp.sgamece": {
                // Every field compared here is read through equals, so each one that is reached
                // must be non-null or the call throws NullPointerException.
                if (ReportState.platform.equals("7")) {
                    if (code == 1) {
                        if (ReportState.timeoutCode.equals("30")) {
                            return "1XXX";
                        } else if (ReportState.firstCode.equals("2")){
                            return "XX1X";
                        }else if (ReportState.firstCode.equals("1")){
                            return "XX0X";
                        }else if (ReportState.secondCode.equals("2")){
                            return "XXX1";
                        }else if (ReportState.secondCode.equals("1")){
                            return "XXX0";
                        }else if (ReportState.thirdCode.equals("0")){
                            return "X1XX";
                        }
                    } else if (code == -1) {
                        // For -1, thirdCode is checked first, while for code 1 it is checked last.
                        if (ReportState.thirdCode.equals("1")){
                            return "X0XX";
                        } else if (ReportState.firstCode.equals("0")) {
                            return "XX1X";
                        } else if (ReportState.firstCode.equals("1")) {
                            return "XX2X";
                        } else if (ReportState.secondCode.equals("0")) {
                            return "XXX1";
                        } else if (ReportState.secondCode.equals("1")) {
                            return "XXX2";
                        } else if (ReportState.timeoutCode.equals("60")) {
                            return "0XXX";
                        }
                    }
                }
                break;
            }
            default:
                break;
        }

        return null;

    }

    /**
     * Collapses several input values into one. "1", "2", "3", "5" and "6" all become "3", "4"
     * becomes "0", and "8" becomes "9". "7" and any unlisted value come back unchanged. A null
     * input makes the string switch throw NullPointerException.
     */
    private static String mapNetworkType(String networkType) {
        switch (networkType) {
            case "1":
            case "2":
            case "3":
            case "5":
            case "6":
                networkType = "3";
                break;
            case "4":
                networkType = "0";
                break;
            case "7":
                networkType = "7";
                break;
            case "8":
                networkType = "9";
                break;
            default:
                break;
        }
        return networkType;
    }

    /**
     * When reporting is disabled, the value is returned untouched and nothing is stored. Otherwise
     * the final value is recorded with setReportValue and then returned.
     */
    public static String mapForReport(String value, DataType type) {
        if (!ReportState.isReportEnabled()){
            return value;
        }
        String mappedValue;
        switch (type) {
            case SOCKET:
                mappedValue = mapNetworkType(value);
                break;
            default:
                mappedValue = value;
                break;
        }
        if (ReportState.customMapper != null){
            // A null result from the custom mapper keeps the original value
            String mapperValue = ReportState.customMapper.map(mappedValue);
            // A null result falls back to the raw input, not to the table-mapped value. For
            // example, a SOCKET value "5" becomes "3" in the table, but comes back as "5" if the
            // mapper returns null.
            if (mapperValue != null){
                value = mapperValue;
            }
        } else {
            value = mappedValue;
        }
        ReportState.setReportValue(value);
        return value;
    }

    /**
     * Matches the same two package names that getStateCode handles.
     */
    public static boolean isSgame() {
        switch (ReportState.getPackageName()){
            case "com.tencent.tmgp.sgame":
            case "com.tencent.tmgp.sgamece":
                return true;
            default:
                return false;
        }
    }

    /**
     * Exactly four package names count as test games.
     */
    public static boolean isTestGame() {
        switch (ReportState.getPackageName()) {
            case "com.tencent.tmgp.nssGame":
            case "com.tencent.tmgp.speedmobile":
            case "com.tencent.tmgp.speedmobilece":
            case "com.tencent.kgvmptest1":
                return true;
            default:
                return false;
        }
    }

}
