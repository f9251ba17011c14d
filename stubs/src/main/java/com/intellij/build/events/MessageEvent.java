// Stand-in for the IntelliJ Platform's MessageEvent: a message of a build, with its kind and group.
package com.intellij.build.events;

import org.jetbrains.annotations.NotNull;

public interface MessageEvent extends BuildEvent {
    enum Kind { ERROR, WARNING, INFO, STATISTICS, SIMPLE }

    @NotNull Kind getKind();

    @NotNull String getGroup();
}
