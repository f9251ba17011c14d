/*
 * Shows the company license offer as an HTML page in an embedded-browser editor.
 * showCompanyLicenseOfferScreen focuses an offer editor that is already open, or builds a model
 * for the offer file through createModel. createModel renders a localized template with the
 * current theme. createEditorModel then registers the packaged page resources and binds two
 * JavaScript queries. Each query handler opens a browser page and records a statistics event.
 */
package com.telsaria.ampsbb.companyLicenseOffer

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
import com.telsaria.ampsbb.companyLicenseOffer.editor.CompanyLicenseOfferFile
import com.telsaria.ampsbb.companyLicenseOffer.editor.CompanyLicenseOfferFileSystem
import com.telsaria.ampsbb.companyLicenseOffer.editor.CompanyLicenseOfferFileType
import com.intellij.ide.BrowserUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.jcef.JBCefApp
import com.intellij.util.ui.StartupUiUtil
import org.jetbrains.ide.BuiltInServerManager
import java.net.JarURLConnection

class CompanyLicenseOfferScreenHelper(private val project: Project) : HtmlEditorModelProvider {

    companion object {
        private const val THEME = "THEME"
        private const val COMPANY_LICENSE_OFFER_TEMPLATE_NAME = "amplicodeCompanyLicenseOfferScreen.html"
        private const val SUGGESTION_QUERY_NAME = "suggestionQuery"
    }

    /**
     * Both queries share one query name and differ only in the request string, which is what tells
     * the two page actions apart.
     */
    private enum class JsQuery(val queryName: String, val request: String) {
        DOWNLOAD_VALUES(SUGGESTION_QUERY_NAME, "DOWNLOAD_VALUES"),
        CONTACT_US(SUGGESTION_QUERY_NAME, "CONTACT_US")
    }

    /**
     * Returns true only when a new editor was opened. It returns false when JCEF is unsupported,
     * when an existing offer editor was refocused, or when no model was built.
     */
    fun showCompanyLicenseOfferScreen(): Boolean {
        if (!JBCefApp.isSupported()) {
            return false
        }

        val fileEditorManager = FileEditorManager.getInstance(project)

        // Reuses an open offer editor instead of opening a duplicate; the true argument gives it
        // focus.
        val openedEditor = fileEditorManager.allEditors.find { CompanyLicenseOfferFileType.isMyEditor(it) }
        if (openedEditor != null) {
            fileEditorManager.openEditor(OpenFileDescriptor(project, openedEditor.file), true)
            return false
        }
        val file: VirtualFile = CompanyLicenseOfferFileSystem.getFile(project)
            ?: CompanyLicenseOfferFile(ProjectUtil.guessProjectDir(project))
        val model = createModel(file)

        // createModel returns null when the file is not of the offer file type.
        if (model != null) {
            HtmlEditorProvider.openEditor(project, model, file)
            return true
        }

        return false
    }

    override fun createModel(file: VirtualFile): CefEditorModel? {
        if (!CompanyLicenseOfferFileType.isMyFile(file)) return null

        // The template name is resolved for the current locale, with RU as the only extra locale
        // passed.
        val locales = arrayOf(AmplicodeLocale.RU)

        val template = HtmlEditorTemplate(toCurrentLocale(COMPANY_LICENSE_OFFER_TEMPLATE_NAME, *locales))
        // The template receives theme-dark under a dark UI theme and an empty value otherwise.
        template.addParam(THEME, if (StartupUiUtil.isDarkTheme) "theme-dark" else "")

        val text: String = template.createTextFromInternal(project)
        return createEditorModel(text)
    }

    private fun createEditorModel(html: String): HtmlCefEditorModel {
        val model = HtmlCefEditorModel(html)

        val path = "com/telsaria/ampsbb/companyLicenseOffer"
        // The force-unwrap throws if the resource folder is not on the classloader; this happens
        // outside the try block.
        val url = model.javaClass.classLoader.getResource(path)!!

        // The cast succeeds only when the resources are packaged in a jar. Otherwise the exception
        // is caught and logged, and the page opens without local resources.
        try {
            // Register every file packaged under the resource folder as a local page resource
            val jar = (url.openConnection() as JarURLConnection).jarFile
            jar.entries().asSequence()
                .filter { it.name.startsWith("$path/") && !it.isDirectory }
                .map { it.name.removePrefix("$path/") }
                .forEach {
                    // Each file is served under its path relative to the folder. For example, the
                    // entry com/telsaria/ampsbb/companyLicenseOffer/css/a.css is registered as
                    // css/a.css and mapped to that full classpath path.
                    model.addLocalResource("$it", "$path/$it")
                }
        } catch (e: Throwable) {
            Logger.getInstance(HtmlCefEditorModel::class.java).warn("Can't load Company License resources: ${e.localizedMessage}")
        }

        addJsQuery(model, JsQuery.DOWNLOAD_VALUES) {
            // Uses the port the IDE's built-in HTTP server currently listens on, so the link
            // targets a request handled inside the running IDE.
            val port = BuiltInServerManager.getInstance().port
            BrowserUtil.open("http://localhost:${port}/api/amplicode/prolong-trial")
            sendEvent(JsQuery.DOWNLOAD_VALUES)
        }
        addJsQuery(model, JsQuery.CONTACT_US) {
            // Opens an external page in the system browser, then records the CONTACT_US action.
            BrowserUtil.browse("https://vendor.example/contacts")
            sendEvent(JsQuery.CONTACT_US)
        }

        return model
    }

    /**
     * Records the query's request string as the action; the callers here ignore the returned
     * Event.
     */
    private fun sendEvent(query: JsQuery): Event {
        return Event.register(AmplicodeStatisticsEvents.COMPANY_LICENSE_OFFER_SCREEN, project,
            "action" to query.request
        )
    }

    private fun addJsQuery(model: CefEditorModel, query: JsQuery, handler: (JsQueryRequest) -> Unit) {
        // Binds the handler to the pair of shared query name and request value, so both handlers
        // live under one name.
        model.addJsQuery(query.queryName, query.request, handler)
    }

}
