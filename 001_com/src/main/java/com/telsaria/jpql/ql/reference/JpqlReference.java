package com.telsaria.jpql.ql.reference;

import com.telsaria.jpql.ql.psi.JpqlAliasDeclaration;
import com.telsaria.jpql.ql.psi.JpqlIdentifier;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The reference of a name in a query that can stand for an alias (identification variable): it
 * resolves to the identifiers of the alias declarations of that name in the query text. Aliases are
 * compared case-insensitively, as JPQL does.
 */
public class JpqlReference extends PsiPolyVariantReferenceBase<JpqlIdentifier> {

  public JpqlReference(@NotNull JpqlIdentifier element) {
    super(element, new TextRange(0, element.getTextLength()));
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    JpqlIdentifier element = getElement();
    // A declaration does not refer to itself.
    if (element.getParent() instanceof JpqlAliasDeclaration) return ResolveResult.EMPTY_ARRAY;
    String name = element.getName();
    List<ResolveResult> results = new ArrayList<>();
    for (JpqlAliasDeclaration alias : collectAliases(element.getContainingFile(), new ArrayList<>())) {
      if (name.equalsIgnoreCase(alias.getName())) results.add(new PsiElementResolveResult(alias.getIdentifier()));
    }
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) {
    return getElement().setName(newElementName);
  }

  private static List<JpqlAliasDeclaration> collectAliases(PsiElement element, List<JpqlAliasDeclaration> into) {
    if (element == null) return into;
    for (PsiElement child : element.getChildren()) {
      if (child instanceof JpqlAliasDeclaration) into.add((JpqlAliasDeclaration) child);
      collectAliases(child, into);
    }
    return into;
  }
}
