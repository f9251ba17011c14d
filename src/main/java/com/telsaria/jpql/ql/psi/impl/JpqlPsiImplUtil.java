/*
 * Static, stateless helpers for the query's tree nodes: an identifier's name, its rename and its
 * reference, what an alias declaration stands for, and a comparison's operator. JpqlReference
 * calls methods of the same names on identifiers and aliases when it follows names to classes.
 */
package com.telsaria.jpql.ql.psi.impl;

import com.telsaria.jpql.ql.psi.*;
import com.telsaria.jpql.ql.reference.JpqlReference;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Member bodies of the JPQL PSI that are more than a child lookup.
 */
public final class JpqlPsiImplUtil {
  private static final TokenSet COMPARISON_OPERATORS = TokenSet.create(
      JpqlTypes.EQ, JpqlTypes.NE, JpqlTypes.LT, JpqlTypes.LE, JpqlTypes.GT, JpqlTypes.GE);

  private JpqlPsiImplUtil() {
  }

  /**
   * The identifier's text; the whole node's text when the name token is missing.
   */
  @NotNull
  public static String getName(@NotNull JpqlIdentifier identifier) {
    PsiElement id = identifier.getId();
    // Falls back to the whole node text, so a name comes back even when the name token is missing.
    return id != null ? id.getText() : identifier.getText();
  }

  /**
   * Renames in place: the name token gets the new text.
   */
  @NotNull
  public static PsiElement setName(@NotNull JpqlIdentifier identifier, @NotNull String name) {
    PsiElement id = identifier.getId();
    // Only a leaf token's text can be replaced. With no name token, or a composite one, the
    // identifier comes back unchanged.
    if (id != null && id.getNode() instanceof LeafElement) {
      ((LeafElement) id.getNode()).replaceWithText(name);
    }
    return identifier;
  }

  /**
   * Every name but an alias declaration refers to something: an alias, an entity, an attribute or
   * the class of NEW (see JpqlReference).
   */
  @Nullable
  public static PsiPolyVariantReference getReference(@NotNull JpqlIdentifier identifier) {
    // A declaring name gets no reference. Every other identifier gets a new JpqlReference on each
    // call.
    if (identifier.getParent() instanceof JpqlAliasDeclaration) return null;
    return new JpqlReference(identifier);
  }

  /**
   * What the alias stands for: the entity name of an entity access, the path of a join or
   * collection member, the expression of a select item or constructor argument.
   */
  @Nullable
  public static PsiElement getReferencedElement(@NotNull JpqlAliasDeclaration alias) {
    PsiElement parent = alias.getParent();
    if (parent instanceof JpqlEntityAccess) return ((JpqlEntityAccess) parent).getIdentifier();
    if (parent instanceof JpqlJoinExpression) {
      JpqlJoinExpression join = (JpqlJoinExpression) parent;
      // A join over a path prefers the path. Without one it falls back to its entity name, or to
      // null when neither exists.
      if (join.getReferenceExpression() != null) return join.getReferenceExpression();
      return join.getEntityAccess() != null ? join.getEntityAccess().getIdentifier() : null;
    }
    if (parent instanceof JpqlCollectionMemberDeclaration) return ((JpqlCollectionMemberDeclaration) parent).getReferenceExpression();
    if (parent instanceof JpqlSelectItem) return ((JpqlSelectItem) parent).getExpression();
    if (parent instanceof JpqlConstructorArgument) return ((JpqlConstructorArgument) parent).getExpression();
    return null;
  }

  /**
   * The comparison operator token: =, &lt;&gt;, &lt;, &lt;=, &gt; or &gt;=.
   */
  @NotNull
  public static JpqlTokenType getOperator(@NotNull JpqlComparisonExpression expression) {
    ASTNode operator = expression.getNode().findChildByType(COMPARISON_OPERATORS);
    // An absent operator, as in a half-typed comparison, reads as EQ. For example, in a.x <= 3 the
    // first operator child is LE.
    IElementType type = operator != null ? operator.getElementType() : JpqlTypes.EQ;
    return (JpqlTokenType) type;
  }
}
