/*
 * Adds an integrated-security option to the SQL Server connection editor and carries it into the
 * built properties. A checkbox among the additional connection params is bound to one shared
 * boolean property. Switching it on checks for a native auth DLL under DbUtils.NATIVE_LIBS_ROOT,
 * and if none is found a deferred info dialog explains what to install. The inner Converter reads
 * the same property when building DbProperties: it drops user and password, uses SQL Server's own
 * URL layout and sets the flag on MssqlDbProperties.
 */
package com.telsaria.ampsbb.jpa.datasource.editor

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle
import com.telsaria.ampjpb.db.ddl.DbUtils
import com.telsaria.ampjpb.liquibase.DiffGeneratorErrorDialog
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbprop.MssqlDbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.layout.ComponentPredicate
import java.io.IOException
import java.nio.file.Files

class MsSqlTemplate(project: Project) : DbTemplateBase(DbType.MSSQL, project) {

    /**
     * State shared by the checkbox, the change listener and every Converter made from this
     * template; it starts unchecked.
     */
    private val integratedSecurityProp = PropertyGraph().property(false)

    init {
        // Fires only on changes, and warns only when the option is turned on, never when it is
        // cleared.
        integratedSecurityProp.afterChange { selected ->
            if (selected && !isNativeDllLibraryDownloaded()) {
                showWarningMessage()
            }
        }
    }

    override val dbmsPresentableName get() = "Microsoft SQL Server"

    override fun renderAdditionalConnectionParams(panel: Panel, visibilityPredicate: ComponentPredicate) {
        with(panel) {
            row("") {
                checkBox("Integrated security")
                    .bindSelected(integratedSecurityProp)
                visibleIf(visibilityPredicate)
            }
        }
    }

    private fun showWarningMessage() {
        // Deferred with invokeLater so the dialog opens after the checkbox change has been
        // handled.
        ApplicationManager.getApplication().invokeLater {
            Messages.showInfoMessage(
                ToolWindowResourceBundle.message(
                    "ProjectPropertiesPage.integratedSecurityInstruction",
                    DiffGeneratorErrorDialog.getMssqlAuthLibUrl(),
                    DbUtils.NATIVE_LIBS_ROOT
                ),
                ToolWindowResourceBundle.message("ProjectPropertiesPage.integratedSecurity")
            )
        }
    }

    private fun isNativeDllLibraryDownloaded(): Boolean {
        // On any OS other than Windows the library counts as missing, so turning the option on
        // there always shows the warning.
        if (!SystemInfo.isWindows) {
            return false
        }

        if (!DbUtils.NATIVE_LIBS_ROOT.exists()) {
            return false
        }

        return try {
            // Walks up to 6 directory levels for a file whose name contains mssql and auth in any
            // case and ends with .dll; the first match is enough.
            Files.find(DbUtils.NATIVE_LIBS_ROOT.toPath(), 6, { path, _ ->
                with(path.fileName.toString()) {
                    return@with StringUtil.containsIgnoreCase(this, "mssql")
                            && StringUtil.containsIgnoreCase(this, "auth")
                            && endsWith(".dll")
                }
            }).findFirst().isPresent
        } catch (e: IOException) {
            // A failed directory walk counts as no library found.
            false
        }
    }

    /**
     * A new Converter on each access; as an inner class it still reads this template's checkbox
     * state.
     */
    override val viewModel2DbPropertiesConverter: ViewModel2DbPropertiesConverter get() = Converter()

    inner class Converter : ViewModel2DbPropertiesConverter.ForRemoteConnection(DbType.MSSQL) {

        private val isIntegratedSecurity: Boolean get() = integratedSecurityProp.get()

        // SQL Server takes the database after ;databaseName= instead of a slash, e.g. host
        // srv:1433 and database app give urlPrefix + "srv:1433;databaseName=app" followed by the
        // connection params.
        override fun getUrl(viewModel: DbPropertiesEditor.ViewModel): String =
            urlPrefix + viewModel.host.get() + ";databaseName=" + viewModel.database.get() + viewModel.connectionParams.get()

        // With integrated security the user is null, and getPassword below does the same, so no
        // credentials reach DbProperties.
        override fun getUser(viewModel: DbPropertiesEditor.ViewModel): String? =
            if (isIntegratedSecurity) null else super.getUser(viewModel)

        override fun getPassword(viewModel: DbPropertiesEditor.ViewModel) =
            if (isIntegratedSecurity) null else super.getPassword(viewModel)

        // Runs last in Base.convert, after url is set; DbProperties of any other class are left
        // untouched.
        override fun postprocess(dbProperties: DbProperties) {
            if (dbProperties is MssqlDbProperties) {
                dbProperties.isIntegratedSecurity = isIntegratedSecurity
            }
        }

    }

}
