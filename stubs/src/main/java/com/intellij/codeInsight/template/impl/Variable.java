// Stand-in for the IntelliJ Platform's Variable: a named variable of a live template with its expressions.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;

public class Variable {
    private final String name;
    private final Expression expression;
    private final Expression defaultValueExpression;

    public Variable(String name, Expression expression, Expression defaultValueExpression) {
        this.name = name;
        this.expression = expression;
        this.defaultValueExpression = defaultValueExpression;
    }

    public String getName() {
        return name;
    }

    public Expression getExpression() {
        return expression;
    }

    public Expression getDefaultValueExpression() {
        return defaultValueExpression;
    }
}
