// Stand-in for the IntelliJ Platform's XValuePresentationUtil: renders a value presentation as text.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import org.jetbrains.annotations.NotNull;

public final class XValuePresentationUtil {
    private XValuePresentationUtil() {
    }

    public static @NotNull String computeValueText(@NotNull XValuePresentation presentation) {
        StringBuilder sb = new StringBuilder();
        presentation.renderValue(new XValuePresentation.XValueTextRenderer() {
            @Override
            public void renderValue(@NotNull String value) {
                sb.append(value);
            }

            @Override
            public void renderStringValue(@NotNull String value) {
                sb.append('"').append(value).append('"');
            }

            @Override
            public void renderNumericValue(@NotNull String value) {
                sb.append(value);
            }

            @Override
            public void renderKeywordValue(@NotNull String value) {
                sb.append(value);
            }

            @Override
            public void renderComment(@NotNull String comment) {
                sb.append(comment);
            }

            @Override
            public void renderError(@NotNull String error) {
                sb.append(error);
            }
        });
        return sb.toString();
    }
}
