/*
 * Toolbar action that opens the bean navigation popup for the bean class selected at the caret, or
 * the navigation settings dialog on Alt-click. update and actionPerformed use the same beanAtCaret
 * lookup, so the button is disabled in the cases where a click would only show the error balloon.
 */
package com.telsaria.ampsbb.bean.navigation

import com.telsaria.ampjpb.util.ActionUtils
import com.telsaria.ampjpb.util.isBeanClass
import com.telsaria.ampsbb.bean.navigation.settings.BeanNavigationSettingsDialog
import com.telsaria.ampsbb.bean.navigation.ui.BeanNavigationPopUp
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.psi.PsiClass

class BeanNavigationAction : AnAction() {

    init {
        templatePresentation.icon = SpringIcons.Toolbar.beanNavigation
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        // The lookup reads PSI, which the background update thread chosen below allows off the UI
        // thread.
        e.presentation.isEnabled = beanAtCaret(e) != null
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        // Alt-click opens the navigation settings instead of the popup
        if (e.inputEvent?.isAltDown == true) {
            BeanNavigationSettingsDialog(project).show()
            return
        }

        val bean = beanAtCaret(e)
        if (bean == null) {
            e.showToolbarActionError("No class found at caret position.")
            return
        }
        // The popup is placed with the editor-gutter position helper from the data context, not at
        // the mouse.
        bean.let { BeanNavigationPopUp.create(bean) }
            .show(ActionUtils.getPopupPositionForEditorGutter(e.dataContext))
    }

    /**
     * Null when no class is selected or the selected class fails isBeanClass.
     */
    private fun beanAtCaret(e: AnActionEvent): PsiClass? {
        return ActionUtils.findSelectedPsiClass(e)?.takeIf { it.isBeanClass() }
    }
}
