// Stand-in for the IntelliJ Platform's LanguageLevel: Java language versions.
package com.intellij.pom.java;

public enum LanguageLevel {
    JDK_1_8(8), JDK_11(11), JDK_15(15), JDK_16(16), JDK_17(17), JDK_21(21);

    public static final LanguageLevel HIGHEST = JDK_21;
    private final int feature;

    LanguageLevel(int feature) {
        this.feature = feature;
    }

    public boolean isAtLeast(LanguageLevel level) {
        return feature >= level.feature;
    }

    public boolean isLessThan(LanguageLevel level) {
        return feature < level.feature;
    }

    public com.intellij.util.lang.JavaVersion toJavaVersion() {
        return com.intellij.util.lang.JavaVersion.compose(feature());
    }

    public int feature() {
        return feature;
    }
}
