// Stand-in for the IntelliJ Platform's JBPopupListener: told when a popup shows and closes.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.NotNull;

public interface JBPopupListener {
    default void beforeShown(@NotNull LightweightWindowEvent event) { }

    default void onClosed(@NotNull LightweightWindowEvent event) { }
}
