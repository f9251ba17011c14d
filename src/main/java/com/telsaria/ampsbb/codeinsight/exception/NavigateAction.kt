/*
 * Provides a popup menu entry that navigates to one exception handler's method. update labels the
 * entry with that method's name and the handler icon, and it runs on a background thread.
 */
package com.telsaria.ampsbb.codeinsight.exception

import com.telsaria.ampsbb.service.ExceptionHandler
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.util.PsiNavigateUtil

class NavigateAction(val handler: ExceptionHandler) : AnAction() {

    override fun actionPerformed(e: AnActionEvent) {
        PsiNavigateUtil.navigate(handler.psiMethod)
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        with(e.presentation) {
            val psiMethod = handler.psiMethod
            // A null method leaves the entry without a name.
            setText(psiMethod?.name, false)
            icon = SpringIcons.ExceptionHandling.exceptionHandler
        }
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT
}
