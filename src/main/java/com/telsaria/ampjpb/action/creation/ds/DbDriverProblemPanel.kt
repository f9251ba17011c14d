/*
 * Shows a warning icon beside an HTML message about database driver files, and lets the user
 * resolve the problem through links in that message. updatePanelState must run first. It stores
 * the DbType and hides the panel when the configured driver reports classpath elements. Otherwise
 * it offers either switching to a latest version whose files are all downloaded, or downloading
 * that version. Clicking a link loads the artifacts, downloads in a modal cancellable task when
 * needed, saves the version into DatabaseDriversConfigState and calls updatePanelState again to
 * refresh.
 */
package com.telsaria.ampjpb.action.creation.ds

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampjpb.dbdrivers.DatabaseArtifactsManager
import com.telsaria.ampjpb.dbdrivers.DatabaseDriversConfigState
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.DbDriversBundle
import com.intellij.icons.AllIcons
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.ui.JBColor
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.HTMLEditorKitBuilder
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import java.io.IOException
import javax.swing.JEditorPane
import javax.swing.border.EmptyBorder
import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener

internal class DbDriverProblemPanel @JvmOverloads constructor(val project: Project, withTopSeparator: Boolean = true) : BorderLayoutPanel() {

    private val artifactsManager = DatabaseArtifactsManager.getInstance()
    private val editorPanel: JEditorPane
    /**
     * Set only by updatePanelState; the link listener reads it, so a click before the first update
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var dbType: DbType

    init {
        if (withTopSeparator) {
            border = JBUI.Borders.customLine(JBColor.border(), 1, 0, 0, 0)
        }
        val wrapPanel = BorderLayoutPanel(10, 4).apply {
            border = EmptyBorder(4, 4, 0, 0)
            addToLeft(JBLabel().apply {
                icon = AllIcons.General.Warning
            })
        }
        editorPanel = JEditorPane().apply {
            editorKit = HTMLEditorKitBuilder.simple()
            // Swing delivers hyperlink events only while a JEditorPane is not editable, so the
            // link listener depends on this.
            isEditable = false
            isOpaque = false
            border = null
            margin = JBUI.emptyInsets()
            addHyperlinkListener(MyHyperlinkListener())
        }
        wrapPanel.addToCenter(editorPanel)
        addToLeft(wrapPanel)
    }

    fun updatePanelState(dbType: DbType) {
        this.dbType = dbType
        // Looks up the config entry whose id equals the type's driver class; a missing entry or a
        // null result both become an empty list, which makes the panel visible.
        val absentLibs = DatabaseDriversConfigState.getInstance().drivers.find { it.id == dbType.driverClass }?.let { artifactsManager.getExistsClasspathElements(it) } ?: emptyList()
        isVisible = absentLibs.isEmpty()
        if (absentLibs.isNotEmpty()) {
            return
        }
        val artifactVersion = artifactsManager.getLatestArtifactVersion(dbType)
        // The switch-to message is used only when a latest version is known and all its files are
        // downloaded; a null version or an incomplete download falls back to the download link.
        if (artifactVersion != null && artifactsManager.isAllDownloaded(artifactVersion)) {
            editorPanel.text = DbDriversBundle.message("no.driver.files.configured", SWITCH_TO_LINK, artifactVersion.version)
        } else {
            editorPanel.text = DbDriversBundle.message("download.missing.driver.files", DOWNLOAD_LINK)
        }
    }

    companion object {
        const val DOWNLOAD_LINK = "download"
        const val SWITCH_TO_LINK = "switch-to"
    }

    inner class MyHyperlinkListener : HyperlinkListener {
        override fun hyperlinkUpdate(e: HyperlinkEvent) {
            // Entering or leaving a link also fires events; only a click goes on.
            if (e.eventType != HyperlinkEvent.EventType.ACTIVATED) return
            if (artifactsManager.loadArtifactsWithModalProgress().isEmpty()) {
                HNotificationManager.getInstance(project).showNotification(DbDriversBundle.message("artifact.drivers.files.unload"), NotificationType.WARNING)
                return
            }

            val artifactVersion = artifactsManager.getLatestArtifactVersion(dbType) ?: return
            // Shared by both links: writes the version into the driver entry, creating the entry
            // if absent, then reruns updatePanelState so the panel hides or its text changes;
            // dbType.driverClass must be non-null here.
            val saveStateAndUpdatePanelAction = {
                DatabaseDriversConfigState.getInstance().getOrCreateDriver(dbType.driverClass!!).version = artifactVersion.version
                updatePanelState(dbType)
            }

            // The description is the link's href, so any other link, including the switch-to link,
            // skips downloading and saves the version directly.
            if (DOWNLOAD_LINK == e.description) {
                object : Task.Modal(project, "Downloading Driver Files", true) {
                    override fun run(indicator: ProgressIndicator) {
                        try {
                            artifactsManager.downloadArtifact(artifactVersion)
                            // Task.Modal runs this off the event thread, so the state write and
                            // the panel refresh are posted back to it.
                            ApplicationManager.getApplication().invokeLater(saveStateAndUpdatePanelAction)
                        } catch (e: IOException) {
                            // On IOException the config is left unchanged and only a warning is
                            // shown.
                            HNotificationManager.getInstance(project).showNotification("${e.message}\n ${DbDriversBundle.message("please.check.internet.connection")}", NotificationType.WARNING)
                        }
                    }
                }.queue()
            } else {
                saveStateAndUpdatePanelAction.invoke()
            }

        }
    }
}
