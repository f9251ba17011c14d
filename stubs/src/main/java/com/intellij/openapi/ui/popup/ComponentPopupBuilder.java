// Stand-in for the IntelliJ Platform's ComponentPopupBuilder: settings of a popup around a component, then createPopup().
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.function.Predicate;

public interface ComponentPopupBuilder {
    @NotNull ComponentPopupBuilder setTitle(@Nullable String title);

    @NotNull ComponentPopupBuilder setResizable(boolean resizable);

    @NotNull ComponentPopupBuilder setMovable(boolean movable);

    @NotNull ComponentPopupBuilder setRequestFocus(boolean requestFocus);

    @NotNull ComponentPopupBuilder setFocusable(boolean focusable);

    @NotNull ComponentPopupBuilder setCancelOnClickOutside(boolean cancel);

    @NotNull ComponentPopupBuilder setCancelOnOtherWindowOpen(boolean cancel);

    @NotNull ComponentPopupBuilder setCancelOnWindowDeactivation(boolean cancel);

    @NotNull ComponentPopupBuilder setCancelKeyEnabled(boolean enabled);

    @NotNull ComponentPopupBuilder setLocateWithinScreenBounds(boolean within);

    @NotNull ComponentPopupBuilder setCancelCallback(@NotNull Computable<Boolean> shouldProceed);

    @NotNull ComponentPopupBuilder setKeyEventHandler(@NotNull Predicate<? super KeyEvent> handler);

    @NotNull ComponentPopupBuilder setMinSize(@Nullable Dimension minSize);

    @NotNull ComponentPopupBuilder setDimensionServiceKey(@Nullable Project project, @Nullable String key, boolean useForXYLocation);

    @NotNull ComponentPopupBuilder setProject(@Nullable Project project);

    @NotNull ComponentPopupBuilder setModalContext(boolean modal);

    @NotNull ComponentPopupBuilder setShowBorder(boolean show);

    @NotNull ComponentPopupBuilder setBorderColor(@Nullable Color color);

    @NotNull ComponentPopupBuilder setNormalWindowLevel(boolean normal);

    @NotNull ComponentPopupBuilder setAdText(@Nullable String text);

    @NotNull ComponentPopupBuilder addListener(@NotNull JBPopupListener listener);

    @NotNull JBPopup createPopup();
}
