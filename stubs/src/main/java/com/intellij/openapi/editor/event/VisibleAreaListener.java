// Stand-in for the IntelliJ Platform's VisibleAreaListener.
package com.intellij.openapi.editor.event;

import org.jetbrains.annotations.NotNull;

import java.util.EventListener;

@FunctionalInterface
public interface VisibleAreaListener extends EventListener {
    void visibleAreaChanged(@NotNull VisibleAreaEvent e);
}
