// Stand-in for the IntelliJ Platform's MacroCallNode: a template function called on parameter expressions.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.macro.MacroBase;

import java.util.ArrayList;
import java.util.List;

public class MacroCallNode extends Expression {
    private final MacroBase myMacro;
    private final List<Expression> parameters = new ArrayList<>();

    public MacroCallNode(MacroBase macro) {
        this.myMacro = macro;
    }

    public MacroBase getMacro() {
        return myMacro;
    }

    public void addParameter(Expression parameter) {
        parameters.add(parameter);
    }

    @Override
    public Result calculateResult(ExpressionContext context) {
        return myMacro.calculateResult(parameters.toArray(new Expression[0]), context);
    }
}
