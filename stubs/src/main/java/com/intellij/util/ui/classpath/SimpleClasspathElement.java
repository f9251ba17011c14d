// Stand-in for the IntelliJ Platform's SimpleClasspathElement: a class path entry (a library or files) and its roots.
package com.intellij.util.ui.classpath;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface SimpleClasspathElement {
    @NotNull String getPresentableName();

    @NotNull List<String> getClassesRootUrls();
}
