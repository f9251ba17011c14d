// Stand-in for the IntelliJ Platform's MacroBase: a template function with a name and description.
package com.intellij.codeInsight.template.macro;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;

public abstract class MacroBase {
    private final String name;
    private final String description;

    protected MacroBase(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getPresentableName() {
        return description;
    }

    /** The text of the first parameter's result; null without parameters or result. */
    public static @org.jetbrains.annotations.Nullable String getTextResult(Expression @org.jetbrains.annotations.NotNull [] params, ExpressionContext context) {
        if (params.length == 0 || params[0] == null) return null;
        Result result = params[0].calculateResult(context);
        return result == null ? null : result.toString();
    }

    protected abstract Result calculateResult(Expression[] params, ExpressionContext context, boolean quick);

    public Result calculateResult(Expression[] params, ExpressionContext context) {
        return calculateResult(params, context, false);
    }

    public Result calculateQuickResult(Expression[] params, ExpressionContext context) {
        return calculateResult(params, context, true);
    }
}
