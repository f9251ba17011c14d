// Stand-in for the IntelliJ Platform's JavaFeature: a Java language feature and the level that brought it.
package com.intellij.pom.java;

public enum JavaFeature {
    RECORDS(LanguageLevel.JDK_16);

    private final LanguageLevel minimumLevel;

    JavaFeature(LanguageLevel minimumLevel) {
        this.minimumLevel = minimumLevel;
    }

    public LanguageLevel getMinimumLevel() {
        return minimumLevel;
    }

    public boolean isSufficient(LanguageLevel level) {
        return level.isAtLeast(minimumLevel);
    }
}
