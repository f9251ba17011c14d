// Stand-in for the IntelliJ Platform's VersionComparatorUtil: compares version strings part by part.
package com.intellij.util.text;

import org.jetbrains.annotations.Nullable;

public final class VersionComparatorUtil {
    private VersionComparatorUtil() {
    }

    public static int compare(@Nullable String v1, @Nullable String v2) {
        if (v1 == null || v2 == null) return v1 == null ? (v2 == null ? 0 : -1) : 1;
        String[] a = v1.split("[.\\-_+ ]"), b = v2.split("[.\\-_+ ]");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "", y = i < b.length ? b[i] : "";
            int cmp;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                cmp = new java.math.BigInteger(x).compareTo(new java.math.BigInteger(y));
            } else if (x.isEmpty() || y.isEmpty()) {
                cmp = x.isEmpty() ? (y.matches("\\d+") ? -1 : 1) : (x.matches("\\d+") ? 1 : -1);
            } else {
                cmp = x.compareToIgnoreCase(y);
            }
            if (cmp != 0) return Integer.signum(cmp);
        }
        return 0;
    }
}
