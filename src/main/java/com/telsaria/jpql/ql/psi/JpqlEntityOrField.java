/*
 * Identifier subtype that adds no members of its own to JpqlIdentifier.
 */
package com.telsaria.jpql.ql.psi;

public interface JpqlEntityOrField extends JpqlIdentifier {
}
