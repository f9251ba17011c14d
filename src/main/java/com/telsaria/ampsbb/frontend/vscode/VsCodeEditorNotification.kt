/*
 * Shows a promotional banner above editors of VS-Code-supported files, with a link to run the
 * open-in-VS-Code action and a link to dismiss it. The dismissal is stored as a project property,
 * and all banners are then refreshed so the banner disappears at once.
 */
package com.telsaria.ampsbb.frontend.vscode

import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.frontend.FrontIcons
import com.telsaria.ampsbb.frontend.SpringFrontendMessageBundle
import com.intellij.ide.util.propComponentProperty
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotificationProvider
import com.intellij.ui.EditorNotifications
import java.util.function.Function
import javax.swing.JComponent

class VsCodeEditorNotification(private val project: Project) : EditorNotificationProvider, DumbAware {

    /**
     * Stored per project through PropertiesComponent and false by default.
     */
    private var isDismissed by propComponentProperty(project, false)

    /**
     * The checks run in order: subscription, file type, then dismissal. Any check that fails
     * returns null, which means no panel; otherwise the returned function builds one panel per
     * file editor.
     */
    override fun collectNotificationData(project: Project, file: VirtualFile): Function<in FileEditor, out JComponent?>? {
        if (HProjectUtils.hasUltimateSubscription()) {
            return null
        }
        if (!file.isFileSupportedInVsCode()) {
            return null
        }
        return if (isDismissed) null else Function { fileEditor -> createNotificationPanel(fileEditor) }
    }

    private fun createNotificationPanel(fileEditor: FileEditor): JComponent {
        val panel = EditorNotificationPanel(fileEditor, EditorNotificationPanel.Status.Promo)
        panel.icon(FrontIcons.VS_CODE)
        panel.text = SpringFrontendMessageBundle.message("this.file.can.be.opened.in.vs.code")
        // The action is named by its ID, so a click runs the registered action.
        panel.createActionLabel(
            SpringFrontendMessageBundle.message("open.in.vs.code.sentence"),
            "com.telsaria.ampsbb.frontend.OpenInVsCode",
            false
        )
        panel.createActionLabel("Dismiss", ::doDismiss, false)
        return panel
    }

    private fun doDismiss() {
        isDismissed = true
        // Without this refresh, banners already on screen would stay until their editors were
        // updated.
        EditorNotifications.getInstance(project).updateAllNotifications()
    }
}
