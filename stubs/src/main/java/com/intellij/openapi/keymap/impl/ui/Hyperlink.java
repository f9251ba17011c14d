// Stand-in for the IntelliJ Platform's Hyperlink: a clickable fragment of a rendered text.
package com.intellij.openapi.keymap.impl.ui;

import org.jetbrains.annotations.NotNull;

import java.awt.event.MouseEvent;

public abstract class Hyperlink {
    public abstract void onClick(@NotNull MouseEvent event);
}
