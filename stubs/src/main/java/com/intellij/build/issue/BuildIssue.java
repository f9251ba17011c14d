// Stand-in for the IntelliJ Platform's BuildIssue: a problem found by a build, with a description.
package com.intellij.build.issue;

import org.jetbrains.annotations.NotNull;

public interface BuildIssue {
    @NotNull String getTitle();

    @NotNull String getDescription();
}
