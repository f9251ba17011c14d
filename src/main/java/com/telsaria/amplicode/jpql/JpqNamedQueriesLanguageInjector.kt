/*
 * Decides whether a Kotlin string literal in a UAST element is the query argument of a NamedQuery
 * nested in a NamedQueries array, so that JPQL injection can be switched on there. isValidPlace
 * climbs the PSI tree outward from the string and checks each layer in turn. The hasName extension
 * tests named arguments at each step.
 */
package com.telsaria.amplicode.jpql

import com.telsaria.jpql.langinjection.JpqlInjectorBase
import com.intellij.psi.PsiClass
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.kotlin.asJava.toLightAnnotation
import org.jetbrains.kotlin.idea.references.mainReference
import org.jetbrains.kotlin.psi.KtAnnotationEntry
import org.jetbrains.kotlin.psi.KtCallExpression
import org.jetbrains.kotlin.psi.KtCollectionLiteralExpression
import org.jetbrains.kotlin.psi.KtNameReferenceExpression
import org.jetbrains.kotlin.psi.KtStringTemplateExpression
import org.jetbrains.kotlin.psi.KtValueArgument
import org.jetbrains.uast.UElement

/**
 * Activates JPQL language injection for the `query` of [jakarta.persistence.NamedQuery] annotations
 * nested in [jakarta.persistence.NamedQueries] annotations.
 */
class JpqNamedQueriesLanguageInjector : JpqlInjectorBase() {

    override fun isValidPlace(uElement: UElement): Boolean {
        val expr = uElement.sourcePsi as? KtStringTemplateExpression ?: return false
        val arg = expr.parent as? KtValueArgument ?: return false
        if (!arg.hasName("query")) return false

        val annotationCallExpression = PsiTreeUtil.getParentOfType(arg, KtCallExpression::class.java, true)
        // The inner annotation is identified by resolving its callee reference to a PsiClass. An
        // import alias or a class with the same short name from another package is therefore
        // judged by its real qualified name.
        val annotationQName = (annotationCallExpression)?.calleeExpression
            ?.let { it as? KtNameReferenceExpression }
            ?.mainReference
            ?.resolve()
            ?.let { it as? PsiClass }
            ?.qualifiedName

        if (annotationQName == "jakarta.persistence.NamedQuery") {
            val namedQueriesArray = PsiTreeUtil.getParentOfType(annotationCallExpression, KtCollectionLiteralExpression::class.java, true)
                ?: return false
            val namedQueriesArrayArg = PsiTreeUtil.getParentOfType(namedQueriesArray, KtValueArgument::class.java, true)
                ?: return false
            if (!namedQueriesArrayArg.hasName("value")) {
                return false
            }

            // The outer annotation is checked through the qualified name of its light annotation
            // instead.
            val annotation = PsiTreeUtil.getParentOfType(namedQueriesArrayArg, KtAnnotationEntry::class.java, true)
                ?.toLightAnnotation()

            return annotation?.qualifiedName == "jakarta.persistence.NamedQueries"
        }

        return false
    }

    private fun KtValueArgument.hasName(name: String): Boolean {
        return this.getArgumentName()?.asName?.identifier == name
    }
}
