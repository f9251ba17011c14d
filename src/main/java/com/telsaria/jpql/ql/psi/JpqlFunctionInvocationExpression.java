/*
 * Function call expression with its arguments as JpqlFunctionArg elements and a string literal
 * that is null when absent.
 */
package com.telsaria.jpql.ql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JpqlFunctionInvocationExpression extends JpqlExpression {
    @NotNull
    List<JpqlFunctionArg> getFunctionArgList();

    @Nullable
    JpqlStringLiteral getStringLiteral();
}
