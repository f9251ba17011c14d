/*
 * Describes one selectable class entry: the class, its display name, group and icon, plus optional
 * extras. By default there is no descriptor text, renderer or children, and documentation comes
 * from psiClass.
 */
package com.telsaria.ampsbb.palette.bean

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.ui.SimpleColoredComponent
import javax.swing.Icon

interface SelectClassDescriptor {

    val psiClass: PsiClass?

    val name: String
    val group: String?
    val descriptor: String? get() = null

    val descriptorIcon: Icon
    val renderer: ((SimpleColoredComponent) -> Unit)? get() = null
    val descriptorChildren: List<SelectClassDescriptor> get() = emptyList()

    val documentationElement: PsiElement? get() = psiClass
}
