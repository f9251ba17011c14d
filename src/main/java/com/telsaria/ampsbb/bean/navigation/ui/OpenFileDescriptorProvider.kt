/*
 * Turns PSI classes, methods and injection declarations into OpenFileDescriptor values for tree
 * nodes to hand to the preview. Each factory wraps a lambda, so the descriptor is computed again
 * on every call. All of them end in PsiElement.asOpenFileDescriptor, which picks the navigation
 * element and uses its file and text offset.
 */
package com.telsaria.ampsbb.bean.navigation.ui

import com.telsaria.ampsbb.bean.navigation.injection.InjectionDeclaration
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod
import com.telsaria.ampsbb.bean.navigation.getNavigationElement
import com.intellij.psi.PsiElement

/**
 * Interface for nodes that provide navigation within a file
 */
fun interface OpenFileDescriptorProvider {
    fun getOpenFileDescriptor(): OpenFileDescriptor?

    companion object {

        // With an injection, the descriptor targets what the injection resolves for this class;
        // otherwise it targets the class itself.
        fun createOpenClassDescriptorProvider(psiClass: PsiClass,
                                              injection: InjectionDeclaration? = null) = OpenFileDescriptorProvider {
            psiClass.asOpenFileDescriptor(injection)
        }

        /**
         * For nodes to navigate to the element of the injection
         */
        fun createOpenInjectionDeclarationDescriptorProvider(injection: InjectionDeclaration) = OpenFileDescriptorProvider {
            injection.navigationElement().asOpenFileDescriptor()
        }

        /**
         * For nodes to navigate inside method
         */
        fun createOpenMethodDescriptorProvider(method: PsiMethod) = OpenFileDescriptorProvider { method.asOpenFileDescriptor() }
    }
}

/**
 * When injection.getNavigationElement returns null, the receiver's own navigation element is used.
 * The caret lands at that element's textOffset, and its file is expected to exist.
 */
fun PsiElement.asOpenFileDescriptor(injection: InjectionDeclaration? = null): OpenFileDescriptor {
    val navigationElement = if (injection == null) {
        navigationElement
    } else injection.getNavigationElement(this) ?: this.navigationElement

    val containingFile = navigationElement.containingFile

    return OpenFileDescriptor(navigationElement.project, containingFile.viewProvider.virtualFile, navigationElement.textOffset)
}
