// Stand-in for the IntelliJ Platform's TargetPresentation: how a navigation target is shown in a list.
package com.intellij.platform.backend.presentation;

import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.awt.Color;

public interface TargetPresentation {
    static @NotNull TargetPresentationBuilder builder(@NotNull String presentableText) {
        return new TargetPresentationBuilder(presentableText);
    }

    @NotNull String getPresentableText();

    @Nullable Icon getIcon();

    @Nullable String getContainerText();

    @Nullable TextAttributes getContainerTextAttributes();

    @Nullable String getLocationText();

    @Nullable Icon getLocationIcon();

    @Nullable Color getBackgroundColor();
}
