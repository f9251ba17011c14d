// Stand-in for the IntelliJ Platform's XExpressionImpl: a plain expression text.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.xdebugger.XExpression;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class XExpressionImpl implements XExpression {
    private final String expression;

    private XExpressionImpl(@NotNull String expression) {
        this.expression = expression;
    }

    /** Null only for null text. */
    public static XExpressionImpl fromText(@Nullable String text) {
        return text == null ? null : new XExpressionImpl(text);
    }

    @Override
    public @NotNull String getExpression() {
        return expression;
    }

    @Override
    public String toString() {
        return expression;
    }
}
