/*
 * Stand-in for the MSDK DNS SDK's protocol helper (com.tencent.msdk.dns.HttpDns). The protocol's cipher is not
 * reproduced: decrypt and encrypt hand values back unchanged, so configured values and the server's lines are
 * read plain. isIPValidity checks a dotted IPv4 address.
 */
package com.tencent.msdk.dns;

public class HttpDns {
    public static String decKey = "";

    public static String decrypt(String text, String key) {
        return text;
    }

    public static String encrypt(String text, String key) {
        return text;
    }

    public static boolean isIPValidity(String ip) {
        if (ip == null) {
            return false;
        }
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }
}
