// Stand-in for the IntelliJ Platform's VariableNode: the value of another variable (or an initial expression).
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;

public class VariableNode extends Expression {
    private final String name;
    private final Expression initialValue;

    public VariableNode(String name, Expression initialValue) {
        this.name = name;
        this.initialValue = initialValue;
    }

    public String getName() {
        return name;
    }

    @Override
    public Result calculateResult(ExpressionContext context) {
        // Without an initial value this gives null; the platform then reads the named variable's
        // current value.
        return initialValue == null ? null : initialValue.calculateResult(context);
    }
}
