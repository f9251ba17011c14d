/*
 * Limits SQL injection to Spring Data query annotations: an element qualifies only inside the
 * value attribute of a Spring Data JDBC Query, or of a JPA Query whose nativeQuery evaluates to
 * true. Collecting hosts and registering the injection happens in SQLInjectorBase.
 */
package com.telsaria.ampsbb.sql.lang.injection

import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.getParentOfType
import org.jetbrains.uast.toUElement

class QuerySQLInjector : SQLInjectorBase() {
    override fun isValidPlaceToInject(psiElement: PsiElement): Boolean {
        // Returns false whenever HProjectUtils.hasUltimateSubscription() reports true.
        if (HProjectUtils.hasUltimateSubscription()) return false

        val uAnnotation = psiElement.toUElement()?.let { it.getParentOfType(UAnnotation::class.java, true) } ?: return false
        val qualifiedName = uAnnotation.qualifiedName
        if (qualifiedName != "org.springframework.data.jdbc.repository.query.Query" &&
                qualifiedName != "org.springframework.data.jpa.repository.Query") {
            return false
        }
        if (qualifiedName == "org.springframework.data.jpa.repository.Query") {
            val nativeQuery = uAnnotation.findAttributeValue("nativeQuery")
            // A missing, false or non-constant nativeQuery does not evaluate to true, so JPQL
            // queries are rejected.
            if (nativeQuery?.evaluate() != true) return false
        }
        val annotationValue = uAnnotation.findAttributeValue("value")?.javaPsi ?: return false
        // Non-strict check, so the value expression itself also qualifies.
        return PsiTreeUtil.isAncestor(annotationValue, psiElement, false)
    }
}
