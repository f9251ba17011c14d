// Stand-in for the IntelliJ Platform's BuildProgressListener: hears the events of builds.
package com.intellij.build;

import com.intellij.build.events.BuildEvent;
import org.jetbrains.annotations.NotNull;

public interface BuildProgressListener {
    void onEvent(@NotNull Object buildId, @NotNull BuildEvent event);
}
