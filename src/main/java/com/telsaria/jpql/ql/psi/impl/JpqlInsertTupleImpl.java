/*
 * Lists the values of one INSERT tuple as its direct JpqlInsertValue children, in source order.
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
 * PSI of the INSERT_TUPLE node.
 */
@SuppressWarnings("unused")
public class JpqlInsertTupleImpl extends JpqlPsiElementImpl implements JpqlInsertTuple {

  public JpqlInsertTupleImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  @NotNull
  public List<JpqlInsertValue> getInsertValueList() {
    // Each entry wraps one expression, reached through JpqlInsertValue.getExpression(); the list
    // is empty, never null, when no value child exists.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, JpqlInsertValue.class);
  }
}
