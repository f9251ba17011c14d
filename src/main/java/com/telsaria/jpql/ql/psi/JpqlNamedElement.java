package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiNamedElement;

/**
 * A JPQL element that carries a name (an identifier: an entity, attribute or alias name).
 */
public interface JpqlNamedElement extends PsiNamedElement {
}
