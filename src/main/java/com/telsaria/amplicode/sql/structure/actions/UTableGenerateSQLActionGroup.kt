/*
 * Builds the context-menu group of SQL generation actions for a table section in a structure view.
 * When the menu updates, getChildren maps the table's DBMS to a live template context type. It
 * then keeps the templates of the "SQL" group that use a database-context macro and are enabled in
 * that context, and turns each one whose key matches a SqlGenerationKey entry into an action.
 * Running an action opens or reuses a console, stores the table under the editor's
 * database-context key and starts the template, clearing the key when the template finishes or is
 * cancelled.
 */
package com.telsaria.amplicode.sql.structure.actions

import com.telsaria.ampintellij.ui.structure.node
import com.telsaria.amplicode.sql.structure.UTableSection
import com.telsaria.ampsbb.sql.msg.SQLBundle
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.codeInsight.template.TemplateEditingListener
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.MacroCallNode
import com.intellij.codeInsight.template.impl.TemplateContextTypes
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.codeInsight.template.impl.TemplateSettings
import com.intellij.database.Dbms
import com.intellij.database.actions.DbActionUtils
import com.intellij.database.liveTemplates.macros.DbContextMacroBase
import com.intellij.database.psi.DbElement
import com.intellij.database.settings.DatabaseSettings
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import java.lang.ref.SoftReference

/**
 * Creates group of contextual actions of the table context menu to generate a query from the
 * appropriate context template
 */
class UTableGenerateSQLActionGroup :
    ActionGroup(SQLBundle.message("generateSql.group.text"), SQLBundle.message("generateSql.group.description"), null) {

    init {
        // getChildren returns no children for nodes other than table sections, so the whole group
        // disappears from those menus instead of showing an empty submenu.
        this.templatePresentation.isHideGroupIfEmpty = true
    }

    /**
     * Children are computed on a background thread, where template settings and the selected node
     * are read.
     */
    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
        val node = e?.node() ?: return emptyArray()
        return when (node) {
            is UTableSection -> {
                // A section without a table node yields no actions.
                val tableNode = node.tableNode ?: return emptyArray()
                val dbms = tableNode.dbms
                val contextType = getContextType(dbms) ?: return emptyArray()
                val templates = getSupportedTemplates(contextType)

                templates
                    .mapNotNull { template ->
                        val templateKey = template.key.uppercase()
                        // Keys match regardless of case because the template key is uppercased
                        // first: a template keyed "select" matches an entry named SELECT.
                        // Templates with no matching entry become null and mapNotNull drops them.
                        SqlGenerationKey.entries
                            .asSequence()
                            .filter { key -> key.name == templateKey }
                            .map { key -> GenerateSQLAction(tableNode, template, key.title) }
                            .firstOrNull()
                    }
                    .toTypedArray()
            }

            else -> emptyArray()
        }
    }

    private fun getContextType(dbms: Dbms): TemplateContextType? {
        val typeLangId = "SQL_QUERY"
        val contextTypes = TemplateContextTypes.getAllContextTypes()
        // The DBMS-specific context is preferred: for a Dbms named MYSQL the id "SQL_QUERY_MYSQL"
        // is tried first, then the generic "SQL_QUERY".
        return contextTypes.find { type -> type.contextId == "${typeLangId}_${dbms.name}"}
            ?: contextTypes.find { type -> type.contextId == typeLangId }
    }

    private fun getSupportedTemplates(contextType: TemplateContextType): List<TemplateImpl> {
        return getSqlTemplates()
            .filter { template ->
                template.variables
                    .any { templateVariable ->
                        val callNode = templateVariable.expression as? MacroCallNode
                        // Only templates with at least one variable computed by a
                        // DbContextMacroBase macro are kept, because only those use the table
                        // context that the action stores in the editor.
                        callNode?.macro is DbContextMacroBase
                    }
                        && template.templateContext.isEnabled(contextType)
            }
    }

    private fun getSqlTemplates(): List<TemplateImpl> {
        val templateSettings = TemplateSettings.getInstance()

        val templateGroups = templateSettings.templateGroups

        // first throws NoSuchElementException if no template group is named "SQL".
        val sqlGroup = templateGroups.first { it.name == "SQL" }
        return sqlGroup.elements
    }

    private class GenerateSQLAction(private val tableNode: DbElement, private val template: TemplateImpl, title: String) :
        AnAction(title) {

        override fun getActionUpdateThread() = ActionUpdateThread.BGT

        override fun actionPerformed(e: AnActionEvent) {
            // The database setting decides whether the template goes into an existing console or a
            // new one.
            val preferExistingConsole =
                DatabaseSettings.getSettings().contextTemplateTarget == DatabaseSettings.ContextTemplateTarget.APPEND_TO_EXISTING_CONSOLE
            // If no editor can be found or created, the action does nothing.
            val editor = DbActionUtils.findOrCreateEditor(tableNode, preferExistingConsole) ?: return
            DbActionUtils.moveCaretToEnd(editor)
            // Wrapping the table in a SoftReference means the editor's user data does not keep the
            // element strongly reachable.
            editor.putUserData(DbContextMacroBase.DB_CONTEXT_KEY, SoftReference<DbElement>(tableNode))
            // The context is cleared on both finish and cancel, so later templates in this editor
            // do not pick up a stale table.
            val listener: TemplateEditingListener = object : TemplateEditingAdapter() {
                override fun templateFinished(template: Template, brokenOff: Boolean) {
                    editor.putUserData(DbContextMacroBase.DB_CONTEXT_KEY, null)
                }

                override fun templateCancelled(template: Template) {
                    editor.putUserData(DbContextMacroBase.DB_CONTEXT_KEY, null)
                }
            }
            // The template starts at the caret, which was moved to the end of the editor above.
            TemplateManager.getInstance(tableNode.project).startTemplate(editor, template, listener)
        }
    }

}
