package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiNameIdentifierOwner;

/**
 * A JPQL declaration whose name is given by an identifier inside it (an alias declaration).
 */
public interface JpqlNameIdentifierOwner extends PsiNameIdentifierOwner {
}
