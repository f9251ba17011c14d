// Stand-in for the IntelliJ Platform's FileMessageEvent: a build message about a place in a file.
package com.intellij.build.events;

import com.intellij.build.FilePosition;
import org.jetbrains.annotations.NotNull;

public interface FileMessageEvent extends MessageEvent {
    @NotNull FilePosition getFilePosition();
}
