package com.telsaria.jpql.ql.psi;

/**
 * An expression that refers to something by name: a dotted path or a KEY/VALUE/ENTRY access.
 */
public interface JpqlReferenceExpression extends JpqlExpression {
}
