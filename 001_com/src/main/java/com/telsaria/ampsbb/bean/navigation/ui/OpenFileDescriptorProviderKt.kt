@file:JvmName("OpenFileDescriptorProviderKt")

package com.telsaria.ampsbb.bean.navigation.ui

import com.telsaria.ampsbb.bean.navigation.getNavigationElement
import com.telsaria.ampsbb.bean.navigation.injection.InjectionDeclaration
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.psi.PsiElement

fun PsiElement.asOpenFileDescriptor(injection: InjectionDeclaration? = null): OpenFileDescriptor {
    val navigationElement = if (injection == null) {
        navigationElement
    } else injection.getNavigationElement(this) ?: this.navigationElement

    val containingFile = navigationElement.containingFile

    // textOffset places the caret at the element's name, not at the start of its full text range.
    return OpenFileDescriptor(navigationElement.project, containingFile.viewProvider.virtualFile, navigationElement.textOffset)
}
