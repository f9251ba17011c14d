/*
 * Base for palette items that edit a Liquibase changelog through a dialog. For an XML file it
 * finds the root changelog, has the subclass create the dialog, initializes and titles it, lets
 * the subclass prefill it from the file, and shows it modally. After the user confirms, the editor
 * moves to the tag the dialog added last. Non-XML files and files without a root changelog produce
 * no dialog.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase

import com.telsaria.ampintellij.ui.toolwindow.palette.item.Item
import com.telsaria.ampjpb.liquibase.dom.DatabaseChangeLog
import com.telsaria.ampjpb.liquibase.dom.jpab.DatabaseChangeLogService
import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.PsiNavigateUtil
import javax.swing.Icon

abstract class LiquibaseItem<T : LiquibaseDialog>(category: String, icon: Icon = AllIcons.Nodes.Tag)
    : Item(category, icon) {
    override fun actionPerformed(project: Project, psiFile: PsiFile, insertToCaretPosition: Boolean) {
        val logger = Logger.getInstance(LiquibaseItem::class.java)
        logger.debug("actionPerformed start")
        if (psiFile is XmlFile) {
            val rootChangeLog = DatabaseChangeLogService.getRootChangeLog(psiFile) ?: return
            logger.debug("create liquibase dialog")
            val liquibaseDialog: T = createLiquibaseDialog(project, rootChangeLog)
            // The dialog is initialized before the title is set and the subclass hook runs, so the
            // hook works on an initialized dialog.
            liquibaseDialog.init()
            liquibaseDialog.title = this.getCaptionWithCategory()
            initLiquibaseDialog(liquibaseDialog, psiFile)
            logger.debug("dialog show and get")
            if (liquibaseDialog.showAndGet()) {
                val lastAddedTag = liquibaseDialog.lastAddedTag
                // The added tag is held by a pointer whose element can vanish, so navigation
                // happens only while it still exists.
                if (lastAddedTag?.element != null) {
                    PsiNavigateUtil.navigate(lastAddedTag.element as XmlTag)
                }
            }
        }
    }

    /**
     * Empty by default; subclasses override it to fill the dialog from the current file.
     */
    open fun initLiquibaseDialog(liquibaseDialog: T, psiFile: XmlFile) {

    }

    abstract fun createLiquibaseDialog(project: Project, dbChangeLog: DatabaseChangeLog) : T

}
