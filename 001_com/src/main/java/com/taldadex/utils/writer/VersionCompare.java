/*
 * Compares dotted version strings segment by segment to tell whether from is lower than to.
 */
package com.taldadex.utils.writer;

import java.math.BigInteger;

public class VersionCompare {
    /**
     * The first differing segment decides. If from runs out first it counts as lower, so 1.2
     * against 1.2.1 gives true; equal versions give false.
     */
    public static boolean isLower(String from, String to) {
        String[] fromVer = from.split("\\.");
        String[] toVer = to.split("\\.");
        for (int i=0;i<toVer.length; i++) {
            if (fromVer.length <= i) {
                return true;
            }
            int value = compareSegment(toVer[i], fromVer[i]);
            if (value != 0) {
                if (value < 0) {
                    return false;
                }
                else if (value > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    // Numeric segments are compared by value so that "10" sorts after "9"
    private static int compareSegment(String left, String right) {
        if (left.matches("\\d+") && right.matches("\\d+")) {
            return new BigInteger(left).compareTo(new BigInteger(right));
        }
        // If either segment is non-numeric, plain string order applies, so "10a" sorts before "9".
        return left.compareTo(right);
    }
}
