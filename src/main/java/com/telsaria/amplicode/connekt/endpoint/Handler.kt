/*
 * Lets the user pick one of the project's HTTP endpoints and starts a request template for it in a
 * Connekt script. invoke converts the file, then, on a background coroutine under a progress
 * indicator, collects endpoints inside a read action, keeps method endpoints with at least one
 * HTTP method and sorts them by full URL. It then switches to the EDT to show a speed-searchable
 * list popup. Choosing an item closes the popup, builds an endpoint model, starts the template on
 * the EDT and records CONNECT premium-place usage.
 */
package com.telsaria.amplicode.connekt.endpoint

import com.telsaria.ampintellij.licensing.sm.PftService
import com.telsaria.ampintellij.licensing.su.PremPlace
import com.telsaria.amplicode.connekt.AmplicodeConnectCoroutineScopeService
import com.telsaria.ampsbb.service.EndpointsService
import com.telsaria.ampsbb.service.security.EndpointInfo
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import io.amplicode.connekt.intellij.script.ConnektScript
import io.amplicode.connekt.intellij.script.toConnektScript
import javax.swing.Icon
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows a popup with the project's endpoints and starts a request template for the chosen one.
 */
internal class Handler() : CodeInsightActionHandler {
    override fun invoke(project: Project, editor: Editor, file: PsiFile) {
        // A file that does not convert to a Connekt script gets no popup; the handler returns at
        // once.
        val script = file.toConnektScript() ?: return

        val popupFactory = JBPopupFactory.getInstance()
        val logger = thisLogger()
        // Without this handler, a failure while loading endpoints would not reach the IDE log.
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
            logger.error(throwable)
        }

        AmplicodeConnectCoroutineScopeService.getCoroutineScope(project).launch(Dispatchers.Default + coroutineExceptionHandler) {

            // The false argument makes the progress non-cancellable, so the user cannot abort the
            // endpoint scan.
            val endpoints = withBackgroundProgress(project, "Loading endpoints", false) {
                // Endpoint collection reads PSI from a background dispatcher, so it must run
                // inside a read action.
                readAction {
                    // The filter drops endpoints with an empty method list, so each EndpointItem's
                    // icon lookup usually finds a first method.
                    EndpointsService.getInstance(project)
                        .collectEndpoints(GlobalSearchScope.allScope(project))
                        .filter{ it.isMethod() && it.method.isNotEmpty() }
                        .sortedBy { it.fullUrl() }
                }
            }
            val endpointItems = endpoints.map { EndpointItem(it) }

            // Popup creation and display must happen on the EDT; the outer launch runs on a
            // background dispatcher, so this switch moves there.
            withContext(Dispatchers.EDT) {
                val popup = popupFactory.createListPopup(
                    EndpointItemBaseListPopupStep(endpointItems, project, script, AmplicodeConnectCoroutineScopeService.getCoroutineScope(project))
                )
                popup.showInBestPositionFor(editor)
            }
        }
    }

    class EndpointItemBaseListPopupStep(endpointItems: List<EndpointItem>,
                                        private val project: Project,
                                        private val connektScript: ConnektScript,
                                        private val coroutineScope: CoroutineScope
                                    ) : BaseListPopupStep<EndpointItem>("Endpoints", endpointItems.toList()) {
        override fun isSpeedSearchEnabled() = true

        override fun getTextFor(value: EndpointItem) = value.endpointInfo.fullUrl()

        override fun getIconFor(value: EndpointItem) = value.icon

        override fun onChosen(
            selectedValue: EndpointItem,
            finalChoice: Boolean
        ): PopupStep<*>? {
            // doFinalStep closes the popup first and then runs this block.
            return doFinalStep {
                // Model building and template start are launched on the EDT in the project scope
                // rather than run directly in the popup callback.
                coroutineScope.launch(Dispatchers.EDT) {
                    val endpointInfo = selectedValue.endpointInfo

                    val endpointModel = endpointInfo.toEndpointModel(project)

                    connektScript.startTemplate(endpointModel)
                }

                // Record usage of the CONNECT premium place
                PftService.getInstance().update(PremPlace.CONNECT)
            }
        }
    }

    data class EndpointItem(val endpointInfo: EndpointInfo) {
        /**
         * Computed once, on first render, from the first HTTP method; if the method list is empty,
         * it falls back to the mixed-methods icon.
         */
        val icon: Icon by lazy {
            endpointInfo.method
                .firstOrNull()
                ?.let { SpringIcons.Methods.getIcon(it) }
                ?: SpringIcons.Methods.mixedIcon32
        }
    }

    // CodeInsightActionHandler:

    override fun startInWriteAction(): Boolean {
        // invoke only launches a coroutine, so the platform must not wrap it in a write action.
        return false
    }
}
