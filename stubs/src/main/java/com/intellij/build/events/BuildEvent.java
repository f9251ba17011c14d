// Stand-in for the IntelliJ Platform's BuildEvent: an event of a build shown in the Build view.
package com.intellij.build.events;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface BuildEvent {
    @NotNull Object getId();

    @Nullable Object getParentId();

    long getEventTime();

    @NotNull String getMessage();

    @Nullable String getDescription();
}
