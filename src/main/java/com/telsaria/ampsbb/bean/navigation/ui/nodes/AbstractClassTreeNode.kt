/*
 * Tree node for a class that navigates to the location given by a delegated
 * OpenFileDescriptorProvider when it has one, and to the class itself otherwise. Both navigate
 * overrides are final, so subclasses cannot bypass this routing.
 */
package com.telsaria.ampsbb.bean.navigation.ui.nodes

import com.telsaria.ampsbb.bean.navigation.ui.OpenFileDescriptorProvider
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.ClassTreeNode
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.psi.PsiClass

abstract class AbstractClassTreeNode(psiClass: PsiClass,
                                     settings: ViewSettings,
                                     openFileDescriptorProvider: OpenFileDescriptorProvider
) : ClassTreeNode(psiClass.project, psiClass, settings), OpenFileDescriptorProvider by openFileDescriptorProvider {
    final override fun navigate(requestFocus: Boolean) {
        // navigation will be overriden below
        super.navigate(requestFocus)
    }

    // Overriden navigation method. Use this method to make navigation use openFileDescriptor, if it exists
    final override fun navigate(requestFocus: Boolean, preserveState: Boolean) {
        // Comes from the delegated provider. A null result falls back to the standard class
        // navigation below.
        val openDescriptor: OpenFileDescriptor? = getOpenFileDescriptor()

        if (openDescriptor != null) {
            openDescriptor.navigate(requestFocus)
        } else {
            super.navigate(requestFocus, preserveState)
        }
    }

}
