/*
 * Constructor argument list node exposing its arguments in order.
 */
package com.telsaria.jpql.ql.psi.impl;

import com.telsaria.jpql.ql.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of the CONSTRUCTOR_ARGUMENTS_LIST node.
 */
@SuppressWarnings("unused")
public class JpqlConstructorArgumentsListImpl extends JpqlPsiElementImpl implements JpqlConstructorArgumentsList {

  public JpqlConstructorArgumentsListImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public List<JpqlConstructorArgument> getConstructorArgumentList() {
    // Direct argument children in source order, so (a, b AS x) gives two entries; an empty list,
    // not null, when there are none.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JpqlConstructorArgument.class);
  }
}
