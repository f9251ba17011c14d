/*
 * Opens the plugin's welcome page as an HTML editor rendered with JCEF and wires the page's
 * buttons back to IDE actions. showWelcomeScreen focuses an already open welcome editor or opens a
 * new one, which reaches createModel. createModel fills an HTML template with the plugin version,
 * the theme and whether the project has build-system modules. createEditorModel then registers the
 * bundled icons and three JS query handlers that the page calls. The configure handler shows a
 * dialog, may add dependencies, and sends a success notification once configuration ends.
 */
package com.telsaria.ampsbb.welcome

import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.ui.editor.html.CefEditorModel
import com.telsaria.ampintellij.ui.editor.html.HtmlCefEditorModel
import com.telsaria.ampintellij.ui.editor.html.HtmlEditorModelProvider
import com.telsaria.ampintellij.ui.editor.html.HtmlEditorProvider
import com.telsaria.ampintellij.ui.editor.html.HtmlEditorTemplate
import com.telsaria.ampintellij.ui.editor.html.JsQueryRequest
import com.telsaria.ampintellij.util.AmplicodeLocale
import com.telsaria.ampintellij.util.toCurrentLocale
import com.telsaria.ampjpb.util.AmplicodeUpdateService
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleUtils
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.welcome.configure.SpringDependenciesConfigurer
import com.telsaria.ampsbb.welcome.editor.WelcomeScreenFile
import com.telsaria.ampsbb.welcome.editor.WelcomeScreenFileSystem
import com.telsaria.ampsbb.welcome.editor.WelcomeScreenFileType
import com.telsaria.ampsbb.welcome.ui.AmplicodeConfigureDialog
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.impl.SimpleDataContext
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.jcef.JBCefApp
import com.intellij.util.ui.StartupUiUtil
import java.util.concurrent.atomic.AtomicBoolean

class WelcomeScreenHelper(val project: Project) : HtmlEditorModelProvider {
    companion object {
        private const val TEMPLATE_NAME = "amplicodeWelcomeScreen.html"
        private const val ICONS_PATH = "com/telsaria/ampsbb/icons/welcome"
        private const val AMPLICODE_VERSION = "AMPLICODE_VERSION"
        private const val HAS_BUILD_SYSTEM = "HAS_BUILD_SYSTEM"
        private const val THEME = "THEME"
        private const val SUGGESTION_QUERY_NAME = "suggestionQuery"
        private const val CREATE_ADMIN_UI_ACTION_ID = "com.telsaria.ampsbb.frontend.CreateAdminUiAction"
    }

    /**
     * All three entries share one query name and differ only by the request string, which is the
     * pair the page sends to pick a handler.
     */
    private enum class JsQuery(val queryName: String, val request: String) {
        ADD_REPOSITORY(SUGGESTION_QUERY_NAME, "ADD_REPOSITORY"),
        CONFIGURE_PROJECT(SUGGESTION_QUERY_NAME, "CONFIGURE_PROJECT"),
        CREATE_ADMIN_UI(SUGGESTION_QUERY_NAME, "CREATE_ADMIN_UI");
    }

    /**
     * src is the path the page asks for, and fileName is resolved under ICONS_PATH. For example,
     * GEAR serves "icons/Gear.svg" from "com/telsaria/ampsbb/icons/welcome/Gear.svg". The video
     * preview has no "icons/" prefix in src, yet its file is still read from ICONS_PATH.
     */
    private enum class Icon(val src: String, val fileName: String) {
        ADMIN_UI("icons/Admin_UI.svg", "Admin_UI.svg"),
        AMPLICODE("icons/Amplicode.svg", "Amplicode.svg"),
        DOCUMENT("icons/Document.svg", "Document.svg"),
        GEAR("icons/Gear.svg", "Gear.svg"),
        GIT_HUB("icons/GitHub.svg", "GitHub.svg"),
        GLOBE("icons/Globe.svg", "Globe.svg"),
        MAIL("icons/Mail.svg", "Mail.svg"),
        PREVIEW_OF_VIDEO_YOTUBE("preview-of-video-yotube.png", "preview-of-video-yotube.png"),
        TELEGRAM("icons/Telegram.svg", "Telegram.svg"),
        TELEGRAM_CHAT("icons/Telegram-chat.svg", "Telegram-chat.svg"),
        UPDATE("icons/Update.svg", "Update.svg"),
        VK("icons/VK.svg","VK.svg"),
        YOU_TUBE("icons/YouTube.svg", "YouTube.svg")
    }

    fun showWelcomeScreen() {
        // Without JCEF the page cannot be rendered, so the call silently does nothing.
        if (!JBCefApp.isSupported()) {
            return
        }
        val editorManager = FileEditorManager.getInstance(project)
        // Reuses an editor already showing the welcome file instead of opening a second one.
        val openedWelcome = editorManager.allEditors.firstOrNull { WelcomeScreenFileType.isMyEditor(it) }
        if (openedWelcome != null) {
            editorManager.openEditor(OpenFileDescriptor(project, openedWelcome.file), true)
            return
        }
        // Takes the welcome file the file system already holds for this project, else creates a
        // new one rooted at the guessed project directory, which may be null.
        val file = WelcomeScreenFileSystem.getFile(project)
            ?: WelcomeScreenFile(project.guessProjectDir())
        // A null model, for example when the plugin descriptor cannot be found, means no editor is
        // opened.
        val model = createModel(file) ?: return
        HtmlEditorProvider.openEditor(project, model, file)
    }

    override fun createModel(file: VirtualFile): HtmlCefEditorModel? {
        // As an HtmlEditorModelProvider this may be asked about any file, and it answers only for
        // welcome screen files.
        if (!WelcomeScreenFileType.isMyFile(file)) {
            return null
        }
        val pluginDescriptor = HProjectUtils.getPluginDescriptor() ?: return null
        // Passed to the template as the string "true" or "false".
        val hasBuildSystem = !BuildSystemModuleUtils.collectBuildSystemModules(project).isEmpty()

        val template = HtmlEditorTemplate(TEMPLATE_NAME.toCurrentLocale(AmplicodeLocale.RU))
        template.addParam(AMPLICODE_VERSION, pluginDescriptor.version)
        // An empty value leaves the page on its default styling in a light theme.
        template.addParam(THEME, if (StartupUiUtil.isDarkTheme) "theme-dark" else "")
        template.addParam(HAS_BUILD_SYSTEM, hasBuildSystem.toString())
        return createEditorModel(template.createTextFromInternal(project))
    }

    private fun createEditorModel(html: String): HtmlCefEditorModel {
        val model = HtmlCefEditorModel(html)
        Icon.values().forEach { iconsEnum ->
            model.addLocalResource(iconsEnum.src, "$ICONS_PATH/${iconsEnum.fileName}")
        }

        addJsQuery(model, JsQuery.ADD_REPOSITORY) {
            // Handlers take the project from the model at call time and do nothing if the model
            // has none.
            val project = model.project ?: return@addJsQuery
            AmplicodeUpdateService.checkAndAddRepositoryIfNeed()
            HNotificationManager.getInstance(project).showNotification(
                SpringBundle.message("amplicode.repository.add.success.title"),
                "",
                NotificationType.INFORMATION
            )
        }

        addJsQuery(model, JsQuery.CONFIGURE_PROJECT) {
            val project = model.project ?: return@addJsQuery
            // smartInvokeLater defers the dialog until indexing ends, so it runs outside dumb
            // mode.
            DumbService.getInstance(project)
                .smartInvokeLater {
                    showConfigureDialog(project)
                }
        }

        addJsQuery(model, JsQuery.CREATE_ADMIN_UI) {
            val project = model.project ?: return@addJsQuery
            DumbService.getInstance(project)
                .smartInvokeLater {
                    // Builds a synthetic event whose data context holds only the project, with
                    // place "unknown" and no input event. This lets the action run as if invoked
                    // without any UI.
                    val dataContext = SimpleDataContext.builder()
                        .add(CommonDataKeys.PROJECT, project)
                        .build()
                    val event = AnActionEvent.createEvent(
                        dataContext,
                        null,
                        "unknown",
                        ActionUiKind.NONE,
                        null
                    )
                    ActionManager.getInstance().getAction(CREATE_ADMIN_UI_ACTION_ID)
                        .actionPerformed(event)
                }
        }
        return model
    }

    /**
     * Returns false when the dialog is cancelled. It returns true once configuration has started,
     * which can be before dependency changes finish.
     */
    private fun showConfigureDialog(project: Project): Boolean {
        val dialog = AmplicodeConfigureDialog(project)
        if (!dialog.showAndGet()) {
            return false
        }
        val newDependencies = dialog.getNewDependencies()
        // With nothing to add, there is no refresh to wait for, so the notification is shown at
        // once.
        if (newDependencies.isEmpty()) {
            afterConfigure(project)
        } else {
            val springDependenciesConfigurer = SpringDependenciesConfigurer(project, newDependencies)
            // notify only once, even if the refresh action fires several times
            val isRefreshed = AtomicBoolean(false)
            // Registered before configure() so the callback is in place when the refresh happens.
            springDependenciesConfigurer.afterRefreshAction {
                if (!isRefreshed.get()) {
                    afterConfigure(project)
                    isRefreshed.set(true)
                }
            }
            springDependenciesConfigurer.configure()
        }

        return true
    }

    private fun afterConfigure(project: Project) {
        HNotificationManager.getInstance(project).showNotification(
            SpringBundle.message("amplicode.configuration.success.title"),
            "",
            NotificationType.INFORMATION
        )
    }

    /**
     * Unpacks the enum's query name and request so call sites pass a single JsQuery.
     */
    private fun addJsQuery(model: CefEditorModel, query: JsQuery, handler: (JsQueryRequest) -> Unit) {
        model.addJsQuery(query.queryName, query.request, handler)
    }
}
