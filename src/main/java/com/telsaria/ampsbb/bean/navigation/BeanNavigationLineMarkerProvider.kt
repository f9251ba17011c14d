/*
 * Gutter marker on bean classes that offers the actions of the registered bean navigation group,
 * each bound to the clicked class through withPsi. The base provider builds the marker; this
 * subclass supplies its name, icon, isBeanClass test and action list, and enables it in every
 * file.
 */
package com.telsaria.ampsbb.bean.navigation

import com.telsaria.ampintellij.ui.toolwindow.inspector.item.withPsi
import com.telsaria.ampjpb.util.isBeanClass
import com.telsaria.ampsbb.designer.PsiClassActionsLineMarkerProvider
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import javax.swing.Icon

class BeanNavigationLineMarkerProvider : PsiClassActionsLineMarkerProvider() {

    override fun getName() = SpringBundle.message("gutter.icon.navigation.action", "Bean")

    override fun isAvailable(psiElement: PsiClass): Boolean = psiElement.isBeanClass()

    override fun getIcon(): Icon = SpringIcons.Toolbar.beanNavigation

    override fun getActions(psiElement: PsiClass): List<AnAction> {
        return BeanNavigationUtils.beanNavigationActions.asList().withPsi(psiElement)
    }

    override fun isVisibleForPsiFile(psiFile: PsiFile) = true
}
