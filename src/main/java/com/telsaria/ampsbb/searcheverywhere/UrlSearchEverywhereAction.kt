/*
 * Opens Search Everywhere on the URL contributor's tab when triggered. It reports contributors
 * only when UrlSearchEverywhereContributor says it is available for the project in the data
 * context.
 */
package com.telsaria.ampsbb.searcheverywhere

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.ide.actions.SearchEverywhereBaseAction
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project

class UrlSearchEverywhereAction : SearchEverywhereBaseAction() {

    /**
     * The template text is used wherever the action appears, and the shorter override is used only
     * in the main menu.
     */
    init {
        // To appear in Goto->EndPoint and Search Everywhere UI
        templatePresentation.text = SpringBundle.message("searcheverywhere.go.to.endpoint")
        addTextOverride("MainMenu", SpringBundle.message("searcheverywhere.endpoint"))
    }

    override fun hasContributors(context: DataContext?): Boolean {
        // A null context passes a null project to isAvailable.
        return UrlSearchEverywhereContributor.isAvailable(if (context != null) getProject(context) else null)
    }

    private fun getProject(dataContext: DataContext): Project? {
        return CommonDataKeys.PROJECT.getData(dataContext)
    }

    override fun actionPerformed(e: AnActionEvent) {
        // The string selects the Search Everywhere tab by contributor id, so it must equal the id
        // the contributor reports.
        showInSearchEverywherePopup("AmplicodeUrlSearchEverywhereContributor", e, false, false)
    }

    /**
     * Updates run on a background thread.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    companion object {
        /**
         * The registration activity uses this id to look up, register and bind a shortcut to the
         * action.
         */
        const val ID = "GotoUrlAction"
    }

}
