/*
 * Orders dotted version strings numerically, part by part. For example, "1.10" vs "1.9" gives a
 * positive result, and "1.0" equals "1".
 */
package com.minovex.business.ads;

public class VersionComparer {
    /** Compares dotted versions part by part; a missing or non-numeric part counts as 0. */
    public static int compareVersions(String a, String b) {
        // split takes a regex, so the dot is escaped; trailing empty parts such as in "1." are
        // dropped.
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int d = Integer.compare(part(pa, i), part(pb, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        try {
            // trim lets " 2" parse, while a part such as "2b" throws and counts as 0.
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
