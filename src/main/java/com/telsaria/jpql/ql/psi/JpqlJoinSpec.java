package com.telsaria.jpql.ql.psi;

import com.intellij.psi.PsiElement;

/**
 * The join keywords of a join: [LEFT [OUTER] | INNER | RIGHT | FULL | CROSS] JOIN [FETCH].
 */
public interface JpqlJoinSpec extends PsiElement {
}
