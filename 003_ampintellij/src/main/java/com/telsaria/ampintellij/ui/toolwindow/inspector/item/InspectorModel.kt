package com.telsaria.ampintellij.ui.toolwindow.inspector.item

import com.intellij.psi.PsiElement

import javax.swing.Icon

interface InspectorModel {

    /**
     * Default models never expire and always request an update.
     */
    fun isExpired() = false

    fun isUpdateRequired() = true

    val presentation: InfoPresentation

    /**
     * Null means no element, which drops the provider's plain actions from the inspector and
     * line-marker menus.
     */
    val psiElement: PsiElement?
        get() = null

    class InfoPresentation(
        val title: String,
        val description: String?,
        val icon: Icon?
    )
}
