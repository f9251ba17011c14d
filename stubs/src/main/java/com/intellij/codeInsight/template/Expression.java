// Stand-in for the IntelliJ Platform's Expression: the value (and choices) of a template variable.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.lookup.LookupElement;

public abstract class Expression {
    public abstract Result calculateResult(ExpressionContext context);

    public Result calculateQuickResult(ExpressionContext context) {
        return calculateResult(context);
    }

    public LookupElement[] calculateLookupItems(ExpressionContext context) {
        return LookupElement.EMPTY_ARRAY;
    }
}
