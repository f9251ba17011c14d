/*
 * Turns a string expression into at most one ConnektPathReference, after checking that it lies in
 * a Connekt file and parses as a request URL.
 */
package com.telsaria.amplicode.connekt.reference

import com.intellij.openapi.application.runReadAction
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceProvider
import com.intellij.util.ProcessingContext
import io.amplicode.connekt.intellij.reference.ConnektRequestPathParser
import io.amplicode.connekt.intellij.script.isInConnektFile
import org.jetbrains.kotlin.psi.KtStringTemplateExpression

object ConnektPathReferenceProvider : PsiReferenceProvider() {
    override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        // This check comes first because the contributor registers the provider for all Kotlin
        // string templates.
        if (!element.isInConnektFile()) {
            return PsiReference.EMPTY_ARRAY
        }
        val stringExpr: KtStringTemplateExpression = element as? KtStringTemplateExpression ?: return PsiReference.EMPTY_ARRAY

        // Parsing runs inside a read action. A null result means the string is not a request URL,
        // and no references are returned.
        val requestInfo = runReadAction {
            stringExpr.let { ConnektRequestPathParser.parseRequestInfoIfUrlExpression(it) }
        } ?: return PsiReference.EMPTY_ARRAY

        return arrayOf(ConnektPathReference(stringExpr, requestInfo))
    }
}
