/*
 * Shows the error dialog for failed diff change generation, turning the root-cause message into
 * HTML with action links. The companion's show screens out cancellations first: a
 * ProcessCanceledException root cause is dropped silently, other CancellationExceptions become a
 * warning notification, and everything else is logged and opened in the dialog. The hrefs written
 * by convertExceptionTextToPresentation are the companion constants, and MyHyperlinkListener
 * dispatches on those same strings, so both sides must change together. The links open mapping
 * settings, a stack trace, an error report or a chat, or navigate to an entity field.
 */
package com.telsaria.ampjpb.liquibase

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.config.DatabaseInfo
import com.telsaria.ampjpb.config.DatabaseMigrationConfig
import com.telsaria.ampjpb.config.MappingType
import com.telsaria.ampjpb.db.ddl.DbUtils
import com.telsaria.ampjpb.dbdrivers.DatabaseArtifactsManager
import com.telsaria.ampjpb.dbdrivers.DatabaseArtifactsManager.ArtifactVersion
import com.telsaria.ampjpb.dbdrivers.DatabaseArtifactsManager.Item
import com.telsaria.ampjpb.dbdrivers.DatabaseDriversConfigState
import com.telsaria.ampjpb.model.EntityAttributePsi
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.reporting.AmplicodeErrorReporterUtils
import com.telsaria.ampjpb.ui.settings.db.MappingTypeEditor
import com.intellij.ide.BrowserUtil
import com.intellij.notification.NotificationType
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.SystemInfo
import com.intellij.psi.PsiField
import com.intellij.util.ExceptionUtil
import com.intellij.util.PsiNavigateUtil
import com.intellij.util.ui.HTMLEditorKitBuilder
import com.intellij.util.ui.JBUI
import com.intellij.xml.util.XmlStringUtil

import java.util.concurrent.CancellationException

import javax.swing.JComponent
import javax.swing.JEditorPane
import javax.swing.event.HyperlinkEvent
import javax.swing.event.HyperlinkListener

import kotlin.jvm.JvmStatic

/**
 * The constructor is private so that instances are created only through show, which applies the
 * cancellation filtering first.
 */
class DiffGeneratorErrorDialog private constructor(
        project: Project,
        val exception: Exception,
        val dbType: DbType?,
        val dialogTitle: String
) : HDialogWrapper(project) {

    init {
        // The title is assigned before init() so that the dialog is built with it.
        title = dialogTitle
        init()
    }

    /**
     * Builds a read-only, transparent, borderless HTML pane at a JBUI-scaled 600x100 size, and
     * sends link clicks to MyHyperlinkListener.
     */
    override fun createCenterPanel(): JComponent {
        val messagePane = JEditorPane()
        messagePane.editorKit = HTMLEditorKitBuilder.simple()
        messagePane.isEditable = false
        messagePane.isOpaque = false
        messagePane.border = null
        messagePane.margin = JBUI.emptyInsets()
        messagePane.text = convertExceptionTextToPresentation()
        messagePane.addHyperlinkListener(MyHyperlinkListener())
        messagePane.preferredSize = JBUI.size(600, 100)
        return messagePane
    }

    private fun showAttrNotFoundNotification(attrPath: String) {
        HNotificationManager.getInstance(project)
                .showNotification(LiquibaseResourceBundle.message("attribute.not.found", attrPath))
    }

    private fun convertExceptionTextToPresentation(): String {
        val rootCause = ExceptionUtil.getRootCause(exception)
        // Uses the root cause's message first, then the top exception's message, then
        // ExceptionUtil's non-empty fallback with toString() as the default.
        val msg = (rootCause.message ?: exception.message) ?: ExceptionUtil.getNonEmptyMessage(exception, exception.toString())
        // The text is HTML-escaped before any markup is added, so tags inside the exception text
        // show as plain text, and its newlines become <br>.
        var text = XmlStringUtil.convertToHtmlContent(msg).replace("\n", "<br>")

        // The type-mapping case is found by a prefix match against the bundle title.
        val isCannotMapType = text.startsWith(LiquibaseResourceBundle.title("cannot.map.sql.type"))
        if(isCannotMapType) {
            // The last space-separated token is taken as the attribute path. For example, text
            // ending in "com.a.Order#total" gives attrPath "com.a.Order#total", which becomes a
            // navigation link and also goes into the settings link
            // "#db_migration_settings?attrPath=com.a.Order#total".
            val attrPath = text.trim().substringAfterLast(" ")
            text = "${text.substring(0, text.length - attrPath.length)}<a href='$attrPath'>$attrPath</a>" +
                    "<br><br>${LiquibaseResourceBundle.message("explicitly.specify.map.sql.type", "$DB_MIGRATION_SETTINGS_URL$ATTR_PATH_SEPARATOR$attrPath")}"
        } else if(SystemInfo.isWindows && text.contains("Connection could not be created to jdbc:sqlserver://", true)) {
            text += if(text.contains("unable to find valid certification path")) {
                "<br><br>${ToolWindowResourceBundle.message("trustServerCertificateInstructionForIdeaUltimate")}"
            } else {
                "<br><br>${ToolWindowResourceBundle.message("integratedSecurityInstructionForIdeaUltimate", getMssqlAuthLibUrl(), DbUtils.NATIVE_LIBS_ROOT)}"
            }
        }
        text += "<br><br><a href='$SHOW_STACK_TRACE'>Show stack trace</a>"
        // Type-mapping errors get no report link, while the stack trace and chat links are added
        // in every case.
        if(!isCannotMapType) {
            text += "<br><a href='$SEND_EXCEPTION_REPORT'>Send exception report</a>"
        }
        text += "<br><a href='$GO_TO_TELEGRAM'>Report the exception in Telegram</a>"
        return "<html>$text</html>"
    }

    inner class MyHyperlinkListener : HyperlinkListener {
        override fun hyperlinkUpdate(e: HyperlinkEvent) {
            // Only ACTIVATED events act, so hover enter and exit events are ignored.
            if(e.eventType != HyperlinkEvent.EventType.ACTIVATED) {
                return
            }
            val linkDescription = e.description

            // The order matters: the settings prefix is checked before the fixed anchors and plain
            // URLs, and any href left over is treated as an "entityFqn#attr" path.
            if (linkDescription.startsWith(DB_MIGRATION_SETTINGS_URL)) {
                showMappingSettingsDialog(linkDescription)
            } else if(linkDescription == SHOW_STACK_TRACE) {
                showStackTrace()
            } else if(linkDescription == SEND_EXCEPTION_REPORT) {
                sendExceptionReport()
            } else if(linkDescription == GO_TO_TELEGRAM) {
                goToTelegram()
            } else if(linkDescription.startsWith("https://") || linkDescription.startsWith("http://")) {
                BrowserUtil.browse(linkDescription)
            } else { // Attribute link to be navigated to
                val foundAttr = findAttributeByPath(linkDescription)
                // If the field cannot be resolved, a notification is shown and the dialog stays
                // open. On success it navigates and closes with exit code 1.
                if(foundAttr == null) {
                    showAttrNotFoundNotification(linkDescription)
                    return
                }
                PsiNavigateUtil.navigate(foundAttr)
                close(1)
            }
        }

        private fun showMappingSettingsDialog(linkDescription: String) {
            val databaseMigrationState = DatabaseMigrationConfig.getInstance(project).state
            // When dbType is known, looks up the DatabaseInfo for its main type id. If none
            // exists, one is created and added to the stored state right away, even if the editor
            // below is later cancelled.
            val databaseInfo = dbType?.let { type ->
                val dbTypeId = DbType.getMainType(type).id
                databaseMigrationState.databaseInfos.firstOrNull { dbTypeId == it.dbmsId }
                        ?: DatabaseInfo().apply { dbmsId = dbTypeId }
                                .also { databaseMigrationState.databaseInfos.add(it) }
            }

            if (databaseInfo == null) {
                // With no dbType, there is no DatabaseInfo to edit, so the "Type Mappings"
                // settings page is opened and this dialog closes.
                ShowSettingsUtil.getInstance().showSettingsDialog(project, "Type Mappings")
                close(1)
            } else {
                val attrTypeFqn = getAttrTypeFqn(linkDescription)
                val newMappingType = MappingType().apply {
                    javaClass = attrTypeFqn
                }
                val mappingTypeEditor = MappingTypeEditor(project, databaseInfo, newMappingType)
                // The new mapping is added to databaseInfo only when the editor is confirmed with
                // OK.
                if (mappingTypeEditor.showAndGet()) {
                    databaseInfo.mappingTypes.add(newMappingType)
                }
            }
        }

        /**
         * Strips everything up to ATTR_PATH_SEPARATOR and resolves the rest as a field. The
         * converter's type class name wins over the field's own type fqn, and the result is null
         * if the field is not found.
         */
        private fun getAttrTypeFqn(linkDescription: String): String? {
            val attr = findAttributeByPath(linkDescription.substringAfter(ATTR_PATH_SEPARATOR)) ?: return null
            val attributePsi = EntityAttributePsi.getInstance(attr)
            val converterFqn = attributePsi.converter?.typeClass?.qualifiedName
            return converterFqn ?: attributePsi.type.fqn
        }

        private fun findAttributeByPath(path: String): PsiField? {
            // The path must split on '#' into exactly two parts, entity fqn and attribute name;
            // any other count returns null.
            val entityAndAttr = path.split("#")
            if(entityAndAttr.size != 2) {
                return null
            }
            val entityFqn = entityAndAttr[0]
            val attrName = entityAndAttr[1]
            val pc = DomainEntitySearch.getInstance(project).findByQualifiedName(entityFqn) ?: return null
            return pc.findFieldByName(attrName, true)
        }

        private fun goToTelegram() {
            BrowserUtil.browse(TELEGRAM_ISSUE_CHAT_URL)
        }

        private fun showStackTrace() {
            // The full throwable text goes to a separate StackTraceDialog that uses this dialog's
            // title.
            val stackTrace = ExceptionUtil.getThrowableText(exception)
            StackTraceDialog(project, stackTrace, dialogTitle)
                    .show()
        }

        private fun sendExceptionReport() {
            AmplicodeErrorReporterUtils.sendExceptionEvent(project, exception, DiffGeneratorErrorDialog::class.simpleName, isShowNotification = true)
        }
    }

    companion object {
        const val DB_MIGRATION_SETTINGS_URL = "#db_migration_settings"
        const val SHOW_STACK_TRACE = "#show_stack_trace"
        const val SEND_EXCEPTION_REPORT = "#send_exception_report"
        const val GO_TO_TELEGRAM = "#go_to_telegram"
        const val TELEGRAM_ISSUE_CHAT_URL = "https://t.me/amplicode_chat"
        const val ATTR_PATH_SEPARATOR = "?attrPath="

        fun show(project: Project, exception: Exception, dbType: DbType?,
                 dialogTitle: String = LiquibaseResourceBundle.message("diff.changes.generator.error")) {

            val rootCause = ExceptionUtil.getRootCause(exception)
            if(rootCause is ProcessCanceledException) {
                return // Do not show a dialog as canceled is not an error
            }

            // Both the exception itself and its root cause are checked, so a wrapped cancellation
            // still becomes a warning rather than an error dialog.
            if(exception is CancellationException || rootCause is CancellationException) {
                HNotificationManager.getInstance(project)
                        .showNotification(LiquibaseResourceBundle.message("generating.snapshot.canceled"), NotificationType.WARNING)
            } else {
                Logger.getInstance(DiffGeneratorErrorDialog::class.java).warn("Exception when generating diff changes", exception)
                DiffGeneratorErrorDialog(project, exception, dbType, dialogTitle).show()
            }
        }

        /**
         * Returns ArtifactVersion for the version of mssql-jdbc_auth lib corresponding to mssql-jdbc driver version.
         */
        @JvmStatic
        fun findCurrentMssqlArtifactVersion(): ArtifactVersion? {
            val databaseArtifactsManager = DatabaseArtifactsManager.getInstance()
            val mssqlMainDriverClass = DbType.MSSQL.driverClass ?: return null
            // Returns null when MSSQL has no driver class or no artifact is registered for that
            // class.
            val authArtifact = databaseArtifactsManager.findArtifactByDriverClass(mssqlMainDriverClass) ?: return null

            val driverState = DatabaseDriversConfigState.getInstance()
            val currentDriver = driverState.drivers.firstOrNull { it.id == mssqlMainDriverClass }

            // The last entry of versions is the default. It is replaced by the last entry whose
            // version equals the configured driver's version, found by scanning the list in
            // reverse. For example, with versions [9.2, 12.4] and driver 12.4 the result is 12.4;
            // with driver 11.1 it stays 12.4 as well, because that is the last entry.
            var currentAuthVersion: ArtifactVersion? = authArtifact.versions.last() // The latest available version
            if(currentDriver != null) {
                val currentAuthVersionByDriverVersion = authArtifact.versions
                        .reversed()
                        .firstOrNull { currentDriver.version != null && it.version == currentDriver.version }
                if(currentAuthVersionByDriverVersion != null) {
                    currentAuthVersion = currentAuthVersionByDriverVersion // The version coupled with currently selected MSSQL driver
                }
            }
            return currentAuthVersion
        }

        @JvmStatic
        fun getMssqlAuthLibUrl(): String {
            // Returns an empty string when no version is found or no NATIVE item has a name
            // containing "-win-auth" (matched case-insensitively). The result is substituted into
            // the integrated security message.
            val currentAuthVersion = findCurrentMssqlArtifactVersion() ?: return ""
            val authFileUrl = currentAuthVersion.items
                    .firstOrNull { it.type == Item.Type.NATIVE && it.name.contains("-win-auth", true) }
            return authFileUrl?.url ?: ""
        }
    }
}
