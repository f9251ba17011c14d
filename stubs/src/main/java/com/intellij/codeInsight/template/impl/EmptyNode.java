// Stand-in for the IntelliJ Platform's EmptyNode: no value.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;

public class EmptyNode extends Expression {
    /**
     * An unset context is false here; the platform falls back to the context type's base type.
     */
    @Override
    public Result calculateResult(ExpressionContext context) {
        return null;
    }
}
