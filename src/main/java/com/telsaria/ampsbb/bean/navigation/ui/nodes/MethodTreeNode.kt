/*
 * Shows a method in the navigation tree with the standard method presentation plus an inherited
 * marker, and opens it through a delegated descriptor when one exists.
 */
package com.telsaria.ampsbb.bean.navigation.ui.nodes

import com.telsaria.ampsbb.bean.navigation.ui.BeanNavigationIcons
import com.telsaria.ampsbb.bean.navigation.ui.OpenFileDescriptorProvider
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.projectView.impl.nodes.PsiMethodNode
import com.intellij.psi.PsiMethod

class MethodTreeNode(
    psiMethod: PsiMethod,
    settings: ViewSettings
) : PsiMethodNode(psiMethod.project, psiMethod, settings), OpenFileDescriptorProvider by OpenFileDescriptorProvider.createOpenMethodDescriptorProvider(psiMethod) {

    override fun updateImpl(data: PresentationData) {
        super.updateImpl(data)

        // MyRowIcon puts the marker left of the base icon, and a null base icon gives null.
        val icon = MyRowIcon(data.getIcon(false), BeanNavigationIcons.inherited)

        data.setIcon(icon)
    }

    override fun navigate(requestFocus: Boolean) {
        super.navigate(requestFocus)
    }

    override fun navigate(requestFocus: Boolean, preserveState: Boolean) {
        // Only a null descriptor falls through to the default navigation.
        getOpenFileDescriptor()?.navigate(requestFocus) ?: super.navigate(requestFocus, preserveState)
    }
}
