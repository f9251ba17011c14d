/*
 * Adds an editor action that is visible only when a request mapping can be resolved from the
 * action event. When run, it moves to the EDT and builds an endpoint model, either from the PSI
 * element of a gutter icon or from an EndpointInfo in the data context. It then starts a template
 * in a scratch file and records the use under PremPlace.CONNECT. When no model can be built, it
 * shows an error notification instead.
 */
package com.telsaria.amplicode.connekt.endpoint

import com.telsaria.ampintellij.licensing.sm.PftService
import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.isFromGutterIcon
import com.telsaria.ampjpb.action.BasePluginAnAction
import com.telsaria.ampsbb.model.spring.controller.RequestMappingUtils
import com.telsaria.ampsbb.service.security.EndpointInfo
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.EDT
import com.intellij.openapi.progress.currentThreadCoroutineScope
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiModifierListOwner
import io.amplicode.connekt.intellij.ConnektIcons
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.intellij.notification.NotificationType

@Suppress("UnstableApiUsage")
class GenerateRequestAction
    : BasePluginAnAction(ConnektIcons.CONNEKT_SCRIPT_ICON) {

    // The platform calls update on a background thread, so the request-mapping lookup in update
    // does not run on the EDT.
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
        val requestMapping = RequestMappingUtils.getRequestMappingFromActionEvent(e)
        // The action is hidden, not just disabled, when no mapping is found.
        e.presentation.setEnabledAndVisible(requestMapping != null)
    }

    override fun doActionPerformed(event: AnActionEvent) {
        // Without a project there is nowhere to open the scratch file, so the action does nothing.
        val project = event.project ?: return

        // The event and project captured here are handed to the private suspend overload, which
        // runs on the EDT dispatcher.
        currentThreadCoroutineScope().launch(Dispatchers.EDT) {
            doActionPerformed(event, project)
        }
    }

    override fun getPremPlace(): PremPlace {
        return PremPlace.CONNECT
    }

    private suspend fun doActionPerformed(e: AnActionEvent, project: Project) {
        val model = parseRequestInfo(e, project)
        if (model == null) {
            showErrorMessage(project, "No endpoint found")
            return
        }

        model.startTemplateInScratchFile(project)
        // Use is recorded only after the template has been started, so a missing endpoint never
        // counts.
        PftService.getInstance().update(PremPlace.CONNECT)
    }

    // Gutter icons supply the PSI element; other places supply an EndpointInfo
    private suspend fun parseRequestInfo(e: AnActionEvent, project: Project): EndpointModel? {
        return if (e.isFromGutterIcon) {
            // An element that is not a PsiModifierListOwner gives null, which leads to the "No
            // endpoint found" notification.
            val psiMethod = e.getData(CommonDataKeys.PSI_ELEMENT) as? PsiModifierListOwner ?: return null
            psiMethod.parseRequestInfo()
        } else {
            val endpointInfo = e.getData(EndpointInfo.DATA_KEY) ?: return null
            endpointInfo.toEndpointModel(project)
        }
    }
}

/**
 * Shared by both endpoint actions to report failures as ERROR-type notifications for the given
 * project.
 */
internal fun showErrorMessage(project: Project, message: String) {
    HNotificationManager.getInstance(project).showNotification(message, NotificationType.ERROR)
}
