// Stand-in for the IntelliJ Platform's MinusculeMatcher: matches names against a pattern with * wildcards.
package com.intellij.psi.codeStyle;

public abstract class MinusculeMatcher implements com.intellij.util.text.Matcher {
    @Override
    public abstract boolean matches(@org.jetbrains.annotations.NotNull String name);

    public abstract int matchingDegree(String name);

    public abstract String getPattern();
}
