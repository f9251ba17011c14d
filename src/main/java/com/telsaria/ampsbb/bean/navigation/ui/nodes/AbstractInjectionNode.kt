/*
 * Base node that shows an injected class in the bean navigation tree. Its navigation goes through
 * a descriptor provider built from the injection declaration. Subclasses supply the children.
 */
package com.telsaria.ampsbb.bean.navigation.ui.nodes

import com.telsaria.ampsbb.bean.navigation.injection.InjectionDeclaration
import com.telsaria.ampsbb.bean.navigation.settings.BeanNavigationSettings
import com.telsaria.ampsbb.bean.navigation.ui.OpenFileDescriptorProvider
import com.telsaria.ampsbb.util.SpringClassIconResolver
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ViewSettings
import com.intellij.ide.util.treeView.AbstractTreeNode
import com.intellij.psi.PsiClass
import com.intellij.ui.SimpleTextAttributes

abstract class AbstractInjectionNode(
        private val psiClass: PsiClass,
        settings: ViewSettings,
        private val injection: InjectionDeclaration
) : AbstractClassTreeNode(psiClass, settings, OpenFileDescriptorProvider.createOpenInjectionDeclarationDescriptorProvider(injection)) {

    abstract override fun getChildrenImpl(): List<AbstractTreeNode<*>>

    /**
     * The plain class name and its Spring icon are always added, before any optional suffix.
     */
    override fun updateImpl(data: PresentationData) {
        data.addText(psiClass.name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
        data.setIcon(SpringClassIconResolver.icon(psiClass))

        // When the setting is on, a grayed suffix with the injection's name and type follows, for
        // example " as repo: UserRepository".
        if (BeanNavigationSettings.getInstance().showVariableLocationString) {
            val type = injection.type.presentableText
            val name = injection.name()

            data.addText(" as $name: $type", SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
    }
}
