/*
 * Describes one key/value entry of a property source, backed by an optional PSI element that also
 * drives navigation.
 */
package com.telsaria.ampintellij.properties

import com.intellij.pom.Navigatable
import com.intellij.psi.PsiElement
import com.intellij.util.PsiNavigateUtil

interface SpringProperty : Navigatable {
    val key: String
    val psiElement: PsiElement?
    val isValid: Boolean
    val source: PropertySource?
    var value: String
    fun delete()

    override fun navigate(requestFocus: Boolean) {
        PsiNavigateUtil.navigate(psiElement, requestFocus)
    }

    override fun canNavigate(): Boolean = psiElement != null

    /**
     * Returns true even when psiElement is null; only canNavigate reflects whether a target
     * exists.
     */
    override fun canNavigateToSource(): Boolean = true
}
