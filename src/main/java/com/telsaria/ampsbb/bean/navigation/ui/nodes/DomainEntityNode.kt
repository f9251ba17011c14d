/*
 * A class tree node built with an open-class descriptor for its own class, shown with the
 * persistence entity icon.
 */
package com.telsaria.ampsbb.bean.navigation.ui.nodes

import com.telsaria.ampsbb.bean.navigation.ui.OpenFileDescriptorProvider
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.psi.PsiClass

class DomainEntityNode(
    psiClass: PsiClass,
    val viewSettings: ViewSettings
): AbstractClassTreeNode(psiClass, viewSettings, OpenFileDescriptorProvider.createOpenClassDescriptorProvider(psiClass)) {

    override fun updateImpl(data: PresentationData) {
        super.updateImpl(data)
        // Set after super.updateImpl so that it replaces any icon set there.
        data.setIcon(AllIcons.Javaee.PersistenceEntity)
    }


}
