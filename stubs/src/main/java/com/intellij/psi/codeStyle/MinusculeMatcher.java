// Stand-in for the IntelliJ Platform's MinusculeMatcher: matches names against a pattern with * wildcards.
package com.intellij.psi.codeStyle;

public abstract class MinusculeMatcher {
    public abstract boolean matches(String name);

    public abstract int matchingDegree(String name);

    public abstract String getPattern();
}
