/*
 * Opens an IDE database console, preloaded with the given SQL text, for the first configured data
 * source whose local URL and username both match. A light in-memory file carries the text. The
 * data source console runner calls back with a file, which receives the text through a write
 * action, is opened in an editor and is bound to the data source and namespace. Only the first
 * sub-runner is launched, using its default choice when it offers several.
 */
package com.telsaria.ampjpb.db

import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.flyway.OpenDbConsole
import com.intellij.database.console.DatabaseRunners
import com.intellij.database.dataSource.DataSourceFun
import com.intellij.database.editor.DatabaseEditorHelper
import com.intellij.database.model.DasNamespace
import com.intellij.database.psi.DbElement
import com.intellij.database.script.PersistenceConsoleProvider
import com.intellij.database.util.DbUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.ObjectUtils
import com.intellij.util.PairConsumer

class OpenDbConsoleImpl(val project: Project) : OpenDbConsole {

    override fun openConsole(url: String, username: String, text: String) {
        val dsList = DbUtil.getDataSources(project)
        // When no data source matches both values, the method returns without opening anything.
        val dataSource = dsList.firstOrNull {
            DataSourceFun.getLocalDataSource(it)?.url == url
                    && DataSourceFun.getLocalDataSource(it)?.username == username
        } ?: return

        val file: LightVirtualFile = LightVirtualFile()
        file.setContent(null, text, false)

        // The namespace stays null unless the element is a DasNamespace, and the console is then
        // opened without one.
        val fileOpenConsumer = PairConsumer<DbElement, VirtualFile> { element: DbElement, file: VirtualFile ->
            val namespace = ObjectUtils.tryCast(
                element,
                DasNamespace::class.java
            )
            val document = FileDocumentManager.getInstance().getDocument(file)
            if (document != null) {
                // Document edits must happen inside a write action; the command wrapper makes the
                // insert one undoable step, named by the bundle message.
                ApplicationManager.getApplication().runWriteAction {
                    CommandProcessor.getInstance().executeCommand(
                        project,
                        {
                            val textLength: Int = document.textLength
                            // Existing console content is kept: an empty document receives exactly
                            // the text, and a non-empty one gets a newline and then the text at
                            // its end.
                            val text: String = if (textLength == 0) text else "\n$text"
                            document.insertString(textLength, text)
                        }, LiquibaseResourceBundle.message("copy.query.to.console"), null
                    )
                }
            }
            FileEditorManager.getInstance(project).openFile(file, true)
            DatabaseEditorHelper.openConsoleForFile(
                project, element.getDataSource(), namespace, file
            )
        }
        val openFile = { file: VirtualFile -> fileOpenConsumer.consume(dataSource, file) }
        val runner = DatabaseRunners.createDataSourceConsolesRunner(dataSource, openFile)
        val subRunners = runner.subRunners
        // The runner must have at least one sub-runner, and the first must be a
        // PersistenceConsoleProvider.Runner, or this line throws.
        val runnerFinal = subRunners[0] as PersistenceConsoleProvider.Runner
        // Prefer the default sub-runner when the console runner offers a choice
        if (runnerFinal.subRunners.isNotEmpty()) {
            // If no sub-runner is marked as default, nothing is run.
            val sub = runnerFinal.subRunners.firstOrNull { it.isDefaultSubRunner }
            sub?.run()
        } else {
            runnerFinal.run()
        }
    }
}
