/*
 * Case expression with one required expression and a list of JpqlWhenClause branches.
 */
package com.telsaria.jpql.ql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface JpqlGeneralCaseExpression extends JpqlExpression {
    @NotNull
    JpqlExpression getExpression();

    @NotNull
    List<JpqlWhenClause> getWhenClauseList();
}
