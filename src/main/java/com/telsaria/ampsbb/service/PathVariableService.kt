/*
 * Finds URI template placeholders in Spring request-mapping paths and checks them against method
 * parameters annotated with PathVariable. Parameter names are collected into a set first. Each
 * mapping annotation's path strings are then scanned with one regex, and placeholders missing from
 * that set are returned with their text range inside the literal. injectPathVariable adds such a
 * parameter and needs the write lock.
 */
package com.telsaria.ampsbb.service

import com.telsaria.ampintellij.util.EditorUtils
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.findAllUHostInjectionAttrValue
import com.telsaria.ampintellij.util.runEditLiveTemplateOnTypeAndName
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationInfo
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.SpringClasses
import com.telsaria.ampsbb.model.spring.controller.ControllerParser
import com.telsaria.ampsbb.model.spring.controller.RequestMapping
import com.intellij.codeInspection.findAnnotations
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMethod
import com.intellij.util.concurrency.annotations.RequiresWriteLock
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.UParameter
import org.jetbrains.uast.evaluateString
import org.jetbrains.uast.toUElementOfType

@Suppress("UnstableApiUsage")
object PathVariableService {
    /**
     * Captures the name before either the closing brace or a colon that starts a constraint:
     * "/a/{id}/{code:[0-9]+}" yields id and code.
     */
    val PATH_VARIABLE_PATTERN = Regex("\\{(\\w+?)[:}]")

    /**
     * range is relative to element's text; absRange shifts it by the element's start offset into
     * file coordinates, computed once on first use.
     */
    data class PathVariableAnnoAttrInfo(val name: String, val element: PsiElement, val range: TextRange) {
        val absRange by lazy {
            TextRange(element.textRange.startOffset + range.startOffset,
                      element.textRange.startOffset + range.endOffset)
        }
    }

    @RequiresWriteLock
    fun injectPathVariable(pathVariableName: String, method: PsiMethod, editor: Editor): UDeclaration? {
        // Returns null when no TemplateHelper exists for the method or the new parameter has no
        // UParameter form; the parameter is typed String and its PathVariable value repeats the
        // given name.
        return TemplateHelper.getInstance(method)
            ?.addParameterToMethodSignature(method, pathVariableName, Fqn.STRING.toString())
            ?.toUElementOfType<UParameter>()
            ?.also { p->
                AnnotationAppender.getInstance(method)
                    ?.append(p, arrayOf(AnnotationInfo("org.springframework.web.bind.annotation.PathVariable", AnnotationInfo.StringValueAttribute(pathVariableName))))
                p.runEditLiveTemplateOnTypeAndName(editor)
            }
    }

    /**
     * Empty when the caret is outside any method or the method has no UAST form.
     */
    fun findAllUninjectedPathVariablesAtCaret(editor: Editor, file: PsiFile): Sequence<PathVariableAnnoAttrInfo> {
        return EditorUtils.getFocusedPsiMethod(file, editor)
            ?.toUElementOfType<UMethod>()
            ?.let { getAllUninjectedPathVariables(it) }
            ?: emptySequence()
    }

    data class PathVariableMethodParamInfo(val name: String, val anchor: PsiElement?)

    /**
     * Only the method's own mapping annotations are scanned, not the class-level one; the
     * parameter-name set is built eagerly, while the annotation scan stays lazy until consumed.
     */
    fun getAllUninjectedPathVariables(method: UMethod): Sequence<PathVariableAnnoAttrInfo> {
        val pathVariablesInMethodParams = getAllPathVariableNamesFromMethodParams(method)
        return method.findAnnotations(*SpringClasses.ControllerAnnotations.requestMappingAnnotations.toTypedArray())
            .asSequence() // Using sequence eliminates creation of new lists
            .flatMap(::getAllPathVariablesFromAnnotation)
            .filter{ !pathVariablesInMethodParams.contains(it.name) }
    }

    /**
     * Offsets in the evaluated string are shifted assuming a single opening quote in the host
     * text: for literal "/{id}" the match spans 1..4, giving range 3..5, which covers id. Hosts
     * without source PSI or a constant string value are skipped.
     */
    fun getAllPathVariablesFromAnnotation(anno: UAnnotation): List<PathVariableAnnoAttrInfo> {
        return anno
            .findAllUHostInjectionAttrValue("path").asSequence()
            .mapNotNull { uHost ->
                uHost
                    .sourcePsi
                    ?.let{ psi ->
                        uHost
                            .evaluateString()
                            ?.let{ s ->
                                PATH_VARIABLE_PATTERN.findAll(s)
                                    .map{r->
                                        PathVariableAnnoAttrInfo(
                                            r.groupValues[1],
                                            psi,
                                            TextRange(r.range.first + 2 /*skip opening quote and {*/, r.range.last+1))
                                    }
                            }
                    }
            }
            .flatten()
            .toList()
    }

    fun getAllPathVariableNamesDeclaredInAnnotations(method: PsiMethod): Set<String> {
        val resultSet=mutableSetOf<String>()
        val parser = ControllerParser.getInstance(method.project)
        // Class-level and method-level mappings are merged, so a placeholder declared on both
        // counts once; with no containing class only the method's mapping is read.
        method.containingClass?.let{parser.getRequestMapping(it)}
            ?.also { resultSet.addAll(it.getDeclaredPathVariableNames()) }
        parser.getRequestMapping(method)
            ?.also { resultSet.addAll(it.getDeclaredPathVariableNames()) }
        return resultSet
    }

    private fun RequestMapping.getDeclaredPathVariableNames(): List<String> {
        return this
            .path
            .flatMap { s -> PATH_VARIABLE_PATTERN.findAll(s) }
            .map {
                it.groupValues[1]
            }
    }

    fun getAllPathVariableNamesFromMethodParams(method: UMethod): Set<String> {
        return method.uastParameters.asSequence() // Using sequence to prevent creation of new lists
            .mapNotNull(::getAllPathVariableFromMethodParameter)
            .map{it.name}
            .toSet()
    }

    /**
     * Null when the parameter lacks PathVariable or its explicit name isn't a constant string,
     * since that return leaves the whole function; with no value or name attribute, the
     * parameter's own name is used.
     */
    fun getAllPathVariableFromMethodParameter(uParameter: UParameter): PathVariableMethodParamInfo? {
        return uParameter
            .findAnnotation("org.springframework.web.bind.annotation.PathVariable")
            ?.let{ anno ->
                anno.getExplicitPathVariableNameExpression()
                    ?.let { expr ->
                        expr.evaluateString()
                            ?.let { name -> PathVariableMethodParamInfo(name, expr.sourcePsi) }
                            ?: return null
                    }
                    ?: PathVariableMethodParamInfo(uParameter.name, uParameter.uastAnchor?.sourcePsi)
            }
    }

    private fun UAnnotation.getExplicitPathVariableNameExpression(): UExpression? {
        // value takes precedence over name when both are declared.
        return findDeclaredAttributeValue("value") ?: findDeclaredAttributeValue("name")
    }
}
