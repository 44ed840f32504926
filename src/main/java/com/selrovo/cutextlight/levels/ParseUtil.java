/*
 * Splits "key:value" strings around their first colon.
 */
package com.selrovo.cutextlight.levels;

/**
 * Small string parsing helpers.
 */
public final class ParseUtil {

    public static int parseLeadingInt(String inputstr) {
        int value = -255;
        try {
            // "12:ab" gives 12; with no colon, substring(0, -1) throws and -255 is returned.
            return Integer.parseInt(inputstr.substring(0, inputstr.indexOf(":")));
        } catch (Exception e) {
            return value;
        }
    }

    public static String getAfterColon(String inputstr) {
        // With no colon, indexOf gives -1, so the whole string is returned.
        return inputstr.substring(inputstr.indexOf(":") + 1);
    }

    public static int parseValueAfterColon(String inputstr) {
        try {
            return Integer.parseInt(inputstr.substring(inputstr.indexOf(":") + 1));
        } catch (Exception e) {
            return 0;
        }
    }
}
