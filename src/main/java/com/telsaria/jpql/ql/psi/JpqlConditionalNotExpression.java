/*
 * Negation expression node whose wrapped expression may be null.
 */
package com.telsaria.jpql.ql.psi;

import org.jetbrains.annotations.Nullable;

public interface JpqlConditionalNotExpression extends JpqlExpression {
    @Nullable
    JpqlExpression getExpression();
}
