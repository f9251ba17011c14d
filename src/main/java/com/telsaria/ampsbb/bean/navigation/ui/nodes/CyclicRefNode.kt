/*
 * Renders a class that already appears among its ancestors on a path without a lazy injection. It
 * shows only the class name with a cyclic-reference label, and layers an error mark on the base
 * icon.
 */
package com.telsaria.ampsbb.bean.navigation.ui.nodes

import com.telsaria.ampsbb.bean.navigation.BeanNavigationMessages
import com.telsaria.ampsbb.bean.navigation.ui.OpenFileDescriptorProvider
import com.intellij.icons.AllIcons
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.psi.PsiClass
import com.intellij.ui.LayeredIcon
import com.intellij.ui.SimpleTextAttributes
import javax.swing.Icon

class CyclicRefNode(
    psiClass: PsiClass,
    viewSettings: ViewSettings,
    openFileDescriptorProvider: OpenFileDescriptorProvider,
    private val extraIcon: Icon? = null
): AbstractClassTreeNode(psiClass, viewSettings, openFileDescriptorProvider) {

    override fun updateImpl(data: PresentationData) {
        super.updateImpl(data)
        // Drops any text super.updateImpl added, so only the name and label below are shown. The
        // icon set by super is kept and wrapped with the error mark.
        data.coloredText.clear()
        data.setIcon(
            MyRowIcon(
                LayeredIcon.create(data.getIcon(false), AllIcons.Nodes.ErrorMark),
                extraIcon
            )
        )
        data.addText(psiClass.name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
        data.addText(" <${BeanNavigationMessages.message("cyclic.ref")}>", SimpleTextAttributes.GRAYED_ATTRIBUTES)
    }
}
