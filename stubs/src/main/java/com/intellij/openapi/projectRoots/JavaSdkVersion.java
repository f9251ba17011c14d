// Stand-in for the IntelliJ Platform's JavaSdkVersion: the versions of the JDK.
package com.intellij.openapi.projectRoots;

import com.intellij.pom.java.LanguageLevel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum JavaSdkVersion {
    JDK_1_8(8), JDK_9(9), JDK_10(10), JDK_11(11), JDK_12(12), JDK_13(13), JDK_14(14), JDK_15(15), JDK_16(16), JDK_17(17),
    JDK_18(18), JDK_19(19), JDK_20(20), JDK_21(21), JDK_22(22), JDK_23(23), JDK_24(24), JDK_25(25);

    private static final Pattern VERSION = Pattern.compile("(?:1\\.)?(\\d+)");
    private final int feature;

    JavaSdkVersion(int feature) {
        this.feature = feature;
    }

    public boolean isAtLeast(@NotNull JavaSdkVersion version) {
        return compareTo(version) >= 0;
    }

    /** The highest language level the stand-in knows that this JDK supports. */
    public @NotNull LanguageLevel getMaxLanguageLevel() {
        LanguageLevel result = LanguageLevel.JDK_1_8;
        for (LanguageLevel level : LanguageLevel.values()) {
            if (level.feature() <= feature) result = level;
        }
        return result;
    }

    public static @Nullable JavaSdkVersion fromVersionString(@Nullable String versionString) {
        if (versionString == null) return null;
        Matcher m = VERSION.matcher(versionString);
        if (!m.find()) return null;
        int feature = Integer.parseInt(m.group(1));
        for (JavaSdkVersion version : values()) {
            if (version.feature == feature) return version;
        }
        // A feature number below 8, such as 7 from "1.7.0_80", gives null in this stub, unlike the
        // IntelliJ Platform, whose enum also has constants for 1.0 to 1.7.
        return null;
    }
}
