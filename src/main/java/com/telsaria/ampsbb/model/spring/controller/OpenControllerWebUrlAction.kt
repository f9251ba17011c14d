/*
 * Editor action that opens a controller's GET endpoint in a browser on localhost. update enables
 * it only outside dumb mode, for a GET mapping with a non-empty path. actionPerformed finds the
 * module of the current file, reads its server.port property, and hands the base URL and mapping
 * to RequestMappingWebUtils.browse.
 */
package com.telsaria.ampsbb.model.spring.controller

import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.DumbService

class OpenControllerWebUrlAction : AnAction(
    SpringBundle.message("action.openControllerWebUrlAction.title"),
    "Open URL in browser",
    AllIcons.Actions.InlayGlobe
) {

    /**
     * BGT makes update run on a background thread rather than the UI thread.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        val project = e.project ?: return
        // In dumb mode indexes are unavailable, so the action is hidden instead of resolving the
        // mapping.
        if (DumbService.isDumb(project)) {
            e.presentation.isEnabledAndVisible = false
            return
        }

        val requestMapping = RequestMappingUtils.getRequestMappingFromActionEvent(e)
        if (requestMapping == null || !isGetMapping(requestMapping)) {
            e.presentation.isEnabledAndVisible = false
            return
        }

        e.presentation.isEnabledAndVisible = requestMapping.path.isNotEmpty()
    }

    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project ?: return
        val mapping = RequestMappingUtils.getRequestMappingFromActionEvent(e) ?: return

        e.getData(CommonDataKeys.PSI_FILE)
            ?.let { ModuleUtilCore.findModuleForFile(it) }
            .also { module ->
                val port = getApplicationPort(module)
                RequestMappingWebUtils.browse("http://localhost:${port}", mapping, project)
            }
    }

    private fun getApplicationPort(module: Module?): String =
        module?.let { module ->
            PropertiesManager.getDefaultProperty(module, "server.port")
        } ?: "8080"

    private fun isGetMapping(requestMapping: RequestMapping) =
        requestMapping.method.contains(RequestMethod.GET)

}
