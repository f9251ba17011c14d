/*
 * Resolves a name in a query and supports renaming it. multiResolve chooses a strategy by the
 * identifier's parent. Entity names go to EntitySearch, and segments of a NEW class path go to
 * ConstructorReferenceResolver. Later path segments go to an attribute of the class that
 * resolveClass finds for the segment before them. All other names go to matching alias
 * declarations anywhere in the file. resolveClass recurses back through aliases and path heads to
 * reach an entity class.
 */
package com.telsaria.jpql.ql.reference;

import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch;
import com.telsaria.ampjpb.model.EntityAttribute;
import com.telsaria.ampjpb.model.EntityPsi;
import com.telsaria.jpql.ql.psi.JpqlAliasDeclaration;
import com.telsaria.jpql.ql.psi.JpqlConstructorExpression;
import com.telsaria.jpql.ql.psi.JpqlEntityAccess;
import com.telsaria.jpql.ql.psi.JpqlIdentifier;
import com.telsaria.jpql.ql.psi.JpqlPathReferenceExpression;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The reference of a name in a query: an entity name resolves to its entity class, a path segment
 * after the first to the attribute of the class the segments before it lead to, a segment of the
 * class named by NEW to its package or class, and any other name to the identifiers of the alias
 * declarations (identification variables) of that name in the query text. Aliases are compared
 * case-insensitively, as JPQL does.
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
    // An entity name gives at most one result: the class EntitySearch finds for it.
    if (element.getParent() instanceof JpqlEntityAccess) {
      PsiClass entity = EntitySearch.getInstance(element.getProject()).findByName(element.getName());
      return entity == null ? ResolveResult.EMPTY_ARRAY : new ResolveResult[]{new PsiElementResolveResult(entity)};
    }
    if (element.getParent() instanceof JpqlPathReferenceExpression path) {
      if (path.getParent() instanceof JpqlConstructorExpression) {
        ResolveResult[] results = new ConstructorReferenceResolver(element).resolveReference();
        return results == null ? ResolveResult.EMPTY_ARRAY : results;
      }
      // Index 0, the head of a path, falls through to the alias lookup below.
      int index = path.getIdentifierList().indexOf(element);
      if (index > 0) {
        // For example, in o.items.price the segment price has index 2, so its class comes from
        // items, which is itself resolved through o.
        PsiClass owner = resolveClass(path.getIdentifierList().get(index - 1));
        EntityAttribute attribute = owner == null ? null : EntityPsi.getInstance(owner).getAttributeEx(element.getName());
        if (attribute == null) return ResolveResult.EMPTY_ARRAY;
        JpaEntityAttributeResolveResult result = new JpaEntityAttributeResolveResult(attribute);
        return result.isValidResult() ? new ResolveResult[]{new PsiElementResolveResult(result.getElement())} : ResolveResult.EMPTY_ARRAY;
      }
    }
    String name = element.getName();
    List<ResolveResult> results = new ArrayList<>();
    // Aliases are collected from the whole file on every call, subqueries included. Every match
    // counts, so two declarations of one name give two results.
    for (JpqlAliasDeclaration alias : collectAliases(element.getContainingFile(), new ArrayList<>())) {
      // Case is ignored: E matches an alias declared as e.
      if (name.equalsIgnoreCase(alias.getName())) results.add(new PsiElementResolveResult(alias.getIdentifier()));
    }
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) {
    return getElement().setName(newElementName);
  }

  /**
   * The entity (or embeddable) class a name leads to: an alias to the class of what it declares, a
   * path segment to the type of its attribute, an entity name to its entity.
   */
  private static PsiClass resolveClass(JpqlIdentifier identifier) {
    PsiElement parent = identifier.getParent();
    if (parent instanceof JpqlPathReferenceExpression path) {
      int index = path.getIdentifierList().indexOf(identifier);
      // A later segment takes the class of its property on the class of the segment before it. A
      // path head is handled like any other name.
      if (index > 0) {
        PsiClass owner = resolveClass(path.getIdentifierList().get(index - 1));
        return owner == null ? null : EntitySearch.getInstance(identifier.getProject()).getPropertyReferenceClass(owner, identifier.getName());
      }
    }
    PsiReference reference = identifier.getReference();
    // A poly-variant reference's resolve() returns a target only when there is exactly one result,
    // so an alias declared twice yields no class.
    PsiElement target = reference == null ? null : reference.resolve();
    if (target instanceof PsiClass psiClass) return psiClass;
    if (!(target instanceof JpqlIdentifier && target.getParent() instanceof JpqlAliasDeclaration alias)) return null;
    PsiElement declared = alias.getReferencedElement();
    if (declared instanceof JpqlPathReferenceExpression path) {
      List<JpqlIdentifier> segments = path.getIdentifierList();
      // An alias over a path takes the class of the path's last segment. For JOIN o.items i, i
      // takes the class of items on the class of o.
      return segments.isEmpty() ? null : resolveClass(segments.get(segments.size() - 1));
    }
    // An alias over an entity name resolves that name, whose reference yields the entity class.
    return declared instanceof JpqlIdentifier declaredIdentifier ? resolveClass(declaredIdentifier) : null;
  }

  /**
   * Walks the tree depth-first in document order, appending to and returning the same list. A null
   * element adds nothing.
   */
  private static List<JpqlAliasDeclaration> collectAliases(PsiElement element, List<JpqlAliasDeclaration> into) {
    if (element == null) return into;
    for (PsiElement child : element.getChildren()) {
      if (child instanceof JpqlAliasDeclaration) into.add((JpqlAliasDeclaration) child);
      collectAliases(child, into);
    }
    return into;
  }
}
