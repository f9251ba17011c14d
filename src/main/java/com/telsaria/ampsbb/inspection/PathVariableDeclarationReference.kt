/*
 * Resolves a path variable name found in a string host to the matching @PathVariable parameter of
 * the enclosing method. Each annotated parameter becomes a name and anchor pair: an explicit value
 * or name attribute anchors on a fake element over that literal, and otherwise the parameter
 * itself is the target.
 */
package com.telsaria.ampsbb.inspection

import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiAnnotationMemberValue
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiReferenceBase
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UParameter
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElement

class PathVariableDeclarationReference(private val host: PsiLanguageInjectionHost, val textRange: TextRange, override val name: String) :
  PsiReferenceBase<PsiElement>(host as PsiElement, textRange, false), PathVariableReference {
  override fun resolve(): PsiElement? {
    val element = (host as PsiElement).toUElement() ?: return null

    val method = element.getParentOfType(UMethod::class.java) ?: return null
    val parameters = method.uastParameters ?: return null

    // If several parameters share the name, the first in declaration order wins. With no match, or
    // no enclosing method, the result is null.
    return parameters.mapNotNull(this::extractPathVariableUsageFromTheParameter).firstOrNull { it.name == name }?.anchor
  }

  private fun extractPathVariableUsageFromTheParameter(uParameter: UParameter): PathVariableConsumerInfo? {
    val annotation = uParameter.findAnnotation("org.springframework.web.bind.annotation.PathVariable") ?: return null
    val pathAnnotation = annotation.javaPsi ?: return null

    val attrValue = getExplicitPathVariableNameExpression(pathAnnotation)

    if (attrValue != null) {
      // A value that is not a constant string drops the parameter rather than falling back to the
      // parameter's own name.
      val stringAttributeValue = AnnotationUtil.getStringAttributeValue(attrValue) ?: return null

      val varName = stringAttributeValue
      // the value's own text without its quotes, in the value and in a name = "..." attribute alike
      val range = TextRange(1, attrValue.textLength - 1)

      return PathVariableConsumerInfo(varName,
          PathVariablePsiElement(varName, attrValue, range, pathAnnotation))
    }

    val varName = uParameter.name
    return PathVariableConsumerInfo(varName, uParameter.sourcePsi)
  }

  private fun getExplicitPathVariableNameExpression(annotation: PsiAnnotation): PsiAnnotationMemberValue? {
    // When both attributes are written, value is checked first, so it wins over name.
    return annotation.findDeclaredAttributeValue("value") ?: annotation.findDeclaredAttributeValue("name")
  }

}
