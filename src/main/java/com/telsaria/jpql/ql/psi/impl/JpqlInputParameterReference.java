/*
 * Links a JPQL input parameter that sits in a Java string to a parameter of the method around that
 * string. multiResolve finds the injection host, climbs to the enclosing method, then matches ?n
 * by position and :name by a @Param value or, failing that, by the parameter's own name. Every
 * miss gives an empty result rather than an exception.
 */
package com.telsaria.jpql.ql.psi.impl;

import com.telsaria.jpql.ql.psi.JpqlInputParameterExpression;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiPolyVariantReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * An input parameter (:name or ?1) of a query written in a method's annotation or body: it
 * resolves to the method's parameter, by its @Param name or its own name, or by position.
 */
public class JpqlInputParameterReference extends PsiPolyVariantReferenceBase<JpqlInputParameterExpression> {
  /**
   * Tried in this order, and the first annotation that carries a value decides the name.
   */
  private static final String[] PARAM_ANNOTATIONS = {
      "org.springframework.data.repository.query.Param", "org.apache.ibatis.annotations.Param"};

  public JpqlInputParameterReference(@NotNull JpqlInputParameterExpression element) {
    // The range covers the whole element, prefix included, so the reference spans all of :name or
    // ?n.
    super(element, new TextRange(0, element.getTextLength()));
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    JpqlInputParameterExpression element = getElement();
    PsiElement host = InjectedLanguageManager.getInstance(element.getProject()).getInjectionHost(element);
    PsiMethod method = host == null ? null : PsiTreeUtil.getParentOfType(host, PsiMethod.class);
    // Without a host or an enclosing method there are no parameters to match against.
    if (method == null) return ResolveResult.EMPTY_ARRAY;
    PsiParameter[] parameters = method.getParameters();

    PsiElement numeric = element.getNumericInputParameter();
    if (numeric != null) {
      // ?1 is the first parameter.
      int index = parseIndex(numeric.getText().substring(1)) - 1;
      return index >= 0 && index < parameters.length
          ? new ResolveResult[]{new PsiElementResolveResult(parameters[index])} : ResolveResult.EMPTY_ARRAY;
    }
    PsiElement named = element.getNamedInputParameter();
    if (named == null) return ResolveResult.EMPTY_ARRAY;
    String name = named.getText().substring(1);
    for (PsiParameter parameter : parameters) {
      // The first parameter whose name matches wins, e.g. :userId is compared as userId.
      if (name.equals(paramName(parameter))) return new ResolveResult[]{new PsiElementResolveResult(parameter)};
    }
    return ResolveResult.EMPTY_ARRAY;
  }

  private static String paramName(PsiParameter parameter) {
    for (String fqn : PARAM_ANNOTATIONS) {
      PsiAnnotation annotation = parameter.getAnnotation(fqn);
      PsiAnnotationMemberValue value = annotation == null ? null : annotation.findAttributeValue("value");
      if (value != null) return value.getText().replace("\"", "");
    }
    return parameter.getName();
  }

  private static int parseIndex(String text) {
    try {
      return Integer.parseInt(text);
    } catch (NumberFormatException e) {
      return -1;
    }
  }
}
