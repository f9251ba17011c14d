/*
 * Declares the language-dependent operations for putting annotations on a UAST declaration and for
 * adding, setting or removing attribute values on PSI annotations. Callers get an implementation
 * through the companion provider, not by construction. The append overloads take the declaration
 * and annotation infos, optionally whether to insert at the start and a target type, and each
 * returns a list of PsiAnnotation.
 */
package com.telsaria.ampjpb.backend.ed.annotation

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.intellij.psi.PsiAnnotation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import org.jetbrains.uast.UDeclaration

abstract class AnnotationAppender : HLanguageService {
    abstract fun append(
        uDeclaration: UDeclaration,
        infos: Array<AnnotationInfo>,
        addToStart: Boolean
    ): List<PsiAnnotation>

    abstract fun append(
        uDeclaration: UDeclaration,
        infos: Array<AnnotationInfo>
    ): List<PsiAnnotation>

    abstract fun append(
        uDeclaration: UDeclaration,
        infos: Array<AnnotationInfo>,
        addToStart: Boolean,
        targetType: TargetType?
    ): List<PsiAnnotation>

    abstract fun appendWithoutMethods(
        uDeclaration: UDeclaration,
        infos: Array<AnnotationInfo>,
        addToStart: Boolean
    ): List<PsiAnnotation>

    abstract fun addAnnotationParameterValue(
        annotation: PsiElement,
        attrName: String,
        attrValue: String
    )

    abstract fun addClassExpressionAnnotationParameter(
        annotation: PsiAnnotation,
        attrName: String,
        attrValue: String
    )

    abstract fun removeAnnotationParameterValue(annotation: PsiAnnotation, parameterClass: PsiClass)

    /**
     * isEnum defaults to false, so callers setting a plain attribute value may omit it.
     */
    abstract fun setAnnotationAttributeValue(
        annotation: PsiAnnotation, attrName:
        String, attrValue: String?,
        isEnum: Boolean = false
    )

    /**
     * needWrap defaults to true; the signature accepts a null attrValue.
     */
    abstract fun setAnnotationStringValue(
        annotation: PsiAnnotation, attrName:
        String, attrValue: String?,
        needWrap: Boolean = true
    )

    /**
     * Lets callers look up the implementation for a language through HLanguageService.Provider,
     * keyed on this class.
     */
    companion object : HLanguageService.Provider<AnnotationAppender>(AnnotationAppender::class.java)
}
