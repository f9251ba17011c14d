/*
 * Reference expression made of a list of identifiers that form a path.
 */
package com.telsaria.jpql.ql.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface JpqlPathReferenceExpression extends JpqlReferenceExpression {
    @NotNull
    List<JpqlIdentifier> getIdentifierList();
}
