// Stand-in for the IntelliJ Platform's TargetPresentationBuilder: builds a TargetPresentation step by step.
package com.intellij.platform.backend.presentation;

import com.intellij.openapi.editor.markup.TextAttributes;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.awt.Color;

public final class TargetPresentationBuilder {
    private final String presentableText;
    private Icon icon;
    private String containerText;
    private TextAttributes containerTextAttributes;
    private String locationText;
    private Icon locationIcon;
    private Color backgroundColor;

    TargetPresentationBuilder(@NotNull String presentableText) {
        this.presentableText = presentableText;
    }

    /**
     * Each setter changes this builder and returns it, while the platform's builder returns a
     * changed copy, so a builder reused here carries earlier settings into later presentations.
     */
    public @NotNull TargetPresentationBuilder icon(@Nullable Icon icon) {
        this.icon = icon;
        return this;
    }

    public @NotNull TargetPresentationBuilder containerText(@Nullable String text) {
        this.containerText = text;
        return this;
    }

    public @NotNull TargetPresentationBuilder containerTextAttributes(@Nullable TextAttributes attributes) {
        this.containerTextAttributes = attributes;
        return this;
    }

    public @NotNull TargetPresentationBuilder locationText(@Nullable String text, @Nullable Icon icon) {
        this.locationText = text;
        this.locationIcon = icon;
        return this;
    }

    public @NotNull TargetPresentationBuilder backgroundColor(@Nullable Color color) {
        this.backgroundColor = color;
        return this;
    }

    public @NotNull TargetPresentation presentation() {
        String text = presentableText;
        Icon i = icon, li = locationIcon;
        String ct = containerText, lt = locationText;
        TextAttributes cta = containerTextAttributes;
        Color bg = backgroundColor;
        return new TargetPresentation() {
            @Override
            public @NotNull String getPresentableText() {
                return text;
            }

            @Override
            public @Nullable Icon getIcon() {
                return i;
            }

            @Override
            public @Nullable String getContainerText() {
                return ct;
            }

            @Override
            public @Nullable TextAttributes getContainerTextAttributes() {
                return cta;
            }

            @Override
            public @Nullable String getLocationText() {
                return lt;
            }

            @Override
            public @Nullable Icon getLocationIcon() {
                return li;
            }

            @Override
            public @Nullable Color getBackgroundColor() {
                return bg;
            }
        };
    }
}
