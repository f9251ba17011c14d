// Stand-in for the Kotlin plug-in's KtPsiUtil: small helpers over Kotlin names.
package org.jetbrains.kotlin.psi;

public final class KtPsiUtil {
    private KtPsiUtil() {}

    public static String unquoteIdentifier(String quoted) {
        return quoted.length() > 1 && quoted.startsWith("`") && quoted.endsWith("`") ? quoted.substring(1, quoted.length() - 1) : quoted;
    }
}
