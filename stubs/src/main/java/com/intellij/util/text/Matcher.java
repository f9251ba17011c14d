// Stand-in for the IntelliJ Platform's text Matcher.
package com.intellij.util.text;

import org.jetbrains.annotations.NotNull;

public interface Matcher {
    boolean matches(@NotNull String name);
}
