/*
 * Extends find usages for a path variable's fake element to same-named path variable references
 * inside annotation attributes. It searches the annotation that owns the element. It then resolves
 * the first matching reference on the element's literal and, if that yields another fake element,
 * searches that element's annotation too.
 */
package com.telsaria.ampsbb.inspection

import com.telsaria.ampsbb.SpringClasses
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.application.QueryExecutorBase
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.util.Processor

/**
 * The true argument makes processQuery run inside a read action.
 */
class PathVariableReferenceSearcher : QueryExecutorBase<PsiReference, ReferencesSearch.SearchParameters>(true) {
  override fun processQuery(queryParameters: ReferencesSearch.SearchParameters, consumer: Processor<in PsiReference>) {
    val element = queryParameters.elementToSearch as? PathVariablePsiElement ?: return
    val name = element.name
    val annotation = element.annotation

    findReferencesFromAnnotation(annotation, name, consumer)

    val reference = getPathVariableReferences(element.parent, name).firstOrNull() ?: return

    val resolveElement = reference.resolve() ?: return

    val pathVariablePsiElement = resolveElement as? PathVariablePsiElement ?: return

    findReferencesFromAnnotation(pathVariablePsiElement.annotation, name, consumer)
  }

  private fun findReferencesFromAnnotation(
    annotation: PsiAnnotation,
    name: String,
    consumer: Processor<in PsiReference>
  ) {
    val annFqn = annotation.qualifiedName ?: return

    // Request mapping annotations keep their templates under path and others under name, with
    // value tried first. Each array entry is scanned for path variable references with the
    // searched name, and every match is handed to the consumer.
    val alias = if (annFqn in SpringClasses.ControllerAnnotations.requestMappingAnnotations) "path" else "name"

    (annotation.findDeclaredAttributeValue("value") ?: annotation.findDeclaredAttributeValue(alias))
        .let { AnnotationUtil.arrayAttributeValues(it) }
        .flatMap { getPathVariableReferences(it, name) }
        .forEach { consumer.process(it) }
  }

  private fun getPathVariableReferences(element: PsiElement, name: String) = element.references.filter { it is PathVariableReference && it.name == name }
}
