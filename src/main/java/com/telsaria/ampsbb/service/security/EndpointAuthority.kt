/*
 * Describes one authority requirement of an endpoint: a permission scope, its values, an optional
 * source, and a negation flag, with warnings that can be set later. The element is held through a
 * smart pointer, so it can be reached again after PSI changes.
 */
package com.telsaria.ampsbb.service.security

import com.telsaria.ampintellij.KotlinAsJavaSmartPointerFactory
import com.telsaria.ampsbb.facet.security.dialog.requests.PermissionScope
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer

class EndpointAuthority(
    val permissionScope: PermissionScope,
    val value: List<String>,
    val source: AuthoritySource? = null,
    psiElement: PsiElement? = null,
    val negate: Boolean = false
) {

    private val psiElementPointer: SmartPsiElementPointer<PsiElement>? = psiElement?.let {
        KotlinAsJavaSmartPointerFactory.createPointer(it)
    }
    var warnings: List<String> = listOf()

    /**
     * Null when no element was given or when the pointer can no longer restore it.
     */
    val psiElement: PsiElement? get() = this.psiElementPointer?.element


    @SuppressWarnings("StringBuilderReplaceableByString")
    override fun toString(): String {
        return StringBuilder()
            .apply {
                if (negate) {
                    append("Not ")
                }
                append(permissionScope.text)
                if (value.isNotEmpty()) {
                    append(" ")
                    append(value.joinToString(", ", "[", "]"))
                }
            }
            .toString()
    }
}
