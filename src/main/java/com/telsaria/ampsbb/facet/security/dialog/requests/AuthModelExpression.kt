/*
 * Holds one authorization rule as a paths builder plus a permissions builder, optionally linked to
 * its source element.
 */
package com.telsaria.ampsbb.facet.security.dialog.requests

import com.telsaria.ampintellij.KotlinAsJavaSmartPointerFactory
import com.telsaria.ampsbb.facet.security.configurer.AuthBuilderSegment
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import java.util.Objects

class AuthModelExpression(
        var pathsMatchingBuilder: PathsMatchingBuilder,
        var permissionsBuilder: PermissionsBuilder,
        psiElement: PsiElement? = null
) {

    /**
     * Path segments come before permission segments.
     */
    fun buildSegments(isBoot3: Boolean): List<AuthBuilderSegment> {
        return pathsMatchingBuilder.buildSegments(isBoot3) + permissionsBuilder.buildSegments()
    }

    /**
     * Kept as a smart pointer, so psiElement gives null once the element can't be restored.
     */
    private val psiElementPointer: SmartPsiElementPointer<PsiElement>? =
            psiElement?.let { KotlinAsJavaSmartPointerFactory.createPointer(it) }

    val psiElement: PsiElement?
        get() = psiElementPointer?.element

    /**
     * Equality and hash ignore the source element, so rules are compared by their builders alone.
     */
    override fun equals(other: Any?): Boolean =
            other is AuthModelExpression
                    && pathsMatchingBuilder == other.pathsMatchingBuilder
                    && permissionsBuilder == other.permissionsBuilder

    override fun hashCode(): Int =
            Objects.hash(pathsMatchingBuilder, permissionsBuilder)
}
