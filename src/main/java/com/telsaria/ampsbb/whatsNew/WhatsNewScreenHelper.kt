/*
 * Opens the What's New screen as a JCEF-backed HTML editor. showWhatsNewScreen either focuses a
 * What's New editor that is already open, or builds a model through createModel and opens it with
 * HtmlEditorProvider; it returns true only in the second case. createModel renders the localized
 * template with the current IDE theme and links a JavaScript query from the page to a statistics
 * event.
 */
package com.telsaria.ampsbb.whatsNew

import com.telsaria.ampintellij.ui.editor.html.CefEditorModel
import com.telsaria.ampintellij.ui.editor.html.HtmlCefEditorModel
import com.telsaria.ampintellij.ui.editor.html.HtmlEditorModelProvider
import com.telsaria.ampintellij.ui.editor.html.HtmlEditorProvider
import com.telsaria.ampintellij.ui.editor.html.HtmlEditorTemplate
import com.telsaria.ampintellij.ui.editor.html.JsQueryRequest
import com.telsaria.ampintellij.util.AmplicodeLocale
import com.telsaria.ampintellij.util.toCurrentLocale
import com.telsaria.amplicode.analytics.AmplicodeStatisticsEvents
import com.telsaria.amplicode.analytics.Event
import com.telsaria.amplicode.analytics.register
import com.telsaria.ampsbb.whatsNew.editor.WhatsNewFile
import com.telsaria.ampsbb.whatsNew.editor.WhatsNewFileSystem
import com.telsaria.ampsbb.whatsNew.editor.WhatsNewFileType
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.jcef.JBCefApp
import com.intellij.util.ui.StartupUiUtil

class WhatsNewScreenHelper(private val project: Project) : HtmlEditorModelProvider {

    companion object {
        private const val WHATS_NEW_TEMPLATE_NAME = "amplicodeWhatsNewScreen.html"
        private const val SUGGESTION_QUERY_NAME = "suggestionQuery"

        private const val THEME = "THEME"
    }

    fun showWhatsNewScreen(): Boolean {
        // Without JCEF the HTML editor cannot render, so nothing is opened and false is returned.
        if (!JBCefApp.isSupported()) {
            return false
        }

        val fileEditorManager = FileEditorManager.getInstance(project)
        val allEditors = fileEditorManager.getAllEditors()
        val openedEditor =
            allEditors.firstOrNull { fileEditor -> WhatsNewFileType.isMyEditor(fileEditor) }

        if (openedEditor != null) { // focus the already opened What's New editor
            // The editor is reopened through FileEditorManager on the UI thread via invokeLater,
            // and false is returned because no new screen was shown.
            invokeLater {
                fileEditorManager.openEditor(
                    OpenFileDescriptor(project, openedEditor.file),
                    true
                )
            }
            return false
        } else {
            // Reuses the file that WhatsNewFileSystem already holds for this project, or otherwise
            // creates a new WhatsNewFile on the guessed project directory.
            val file: VirtualFile = WhatsNewFileSystem.getFile(project)
                ?: WhatsNewFile(ProjectUtil.guessProjectDir(project))

            val model = createModel(file) ?: return false

            HtmlEditorProvider.openEditor(project, model, file)
            return true
        }
    }

    override fun createModel(file: VirtualFile): CefEditorModel? {
        // Only What's New files get a model; the null result makes showWhatsNewScreen return
        // false.
        if (!WhatsNewFileType.isMyFile(file)) return null

        val template = HtmlEditorTemplate(
            WHATS_NEW_TEMPLATE_NAME.toCurrentLocale(
                AmplicodeLocale.RU
            )
        )
        // Dark IDE themes pass theme-dark to the page, and other themes pass a blank value.
        template.addParam(THEME, if (StartupUiUtil.isDarkTheme) "theme-dark" else "")
        val model = HtmlCefEditorModel(template.createTextFromInternal(project))
        model.setNeedToFixHalfBlankScreen(true)
        // When the page sends suggestionQuery with the VIDEO_FIRST_PLAY request, sendEvent handles
        // it.
        model.addJsQuery(JsQuery.VIDEO_FIRST_PLAY, this::sendEvent)
        return model
    }

    private fun sendEvent(request: JsQueryRequest) {
        // The request payload is recorded as videoUrl on the WHATS_NEW_SCREEN event.
        Event.register(
            AmplicodeStatisticsEvents.WHATS_NEW_SCREEN,
            project,
            "videoUrl" to request.payload
        )
    }

    /**
     * Pairs the query channel name with the request identifier that the page sends.
     */
    private enum class JsQuery(val queryName: String, val request: String) {
        VIDEO_FIRST_PLAY(SUGGESTION_QUERY_NAME, "VIDEO_FIRST_PLAY")
    }

    /**
     * Unpacks a JsQuery into the two strings that the model's own addJsQuery takes.
     */
    private fun CefEditorModel.addJsQuery(jsQuery: JsQuery, handler: (JsQueryRequest) -> Unit) =
        this.addJsQuery(jsQuery.queryName, jsQuery.request, handler)
}
