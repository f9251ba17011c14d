// Stand-in for the IntelliJ Platform's XValuePresentation: how a debugger value is rendered.
package com.intellij.xdebugger.frame.presentation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XValuePresentation {
    public @Nullable String getType() {
        return null;
    }

    public abstract void renderValue(@NotNull XValueTextRenderer renderer);

    public interface XValueTextRenderer {
        void renderValue(@NotNull String value);

        void renderStringValue(@NotNull String value);

        void renderNumericValue(@NotNull String value);

        void renderKeywordValue(@NotNull String value);

        void renderComment(@NotNull String comment);

        void renderError(@NotNull String error);
    }
}
