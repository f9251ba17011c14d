/*
 * Lets a settings dialog edit a table of predefined in-memory users, each with a login, a password
 * and roles. The table model is seeded from initialModel.defaultUsers, the toolbar's add and
 * remove actions change its rows and set isModified, and reading model builds a fresh
 * InMemoryUserStorageModel from the current rows. When the storage bean method is already declared
 * in the edited class and the scope is not PALETTE, the panel shows a notice, the add and remove
 * actions are not installed, and isModified stays false.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.userstorage.InMemoryUserStorageModel
import com.telsaria.ampsbb.security.userstorage.PredefinedUserModel
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.util.panelWithValidators
import com.telsaria.ampsbb.util.titledSeparator
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiMethod
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Dimension
import javax.swing.JComponent

class InMemoryUserStorageConfigurable(
    context: SecurityConfigurationContext,
    presentation: ConfigurationPresentation,
    initModel: ((InMemoryUserStorageModel) -> Unit)? = null
) : SimpleSecurityProviderConfigurable<InMemoryUserStorageModel>(context, presentation, initModel) {

    /**
     * Evaluated once at construction, so the table panel and isModified rely on this fixed value.
     */
    private val enabled = !alreadyDeclared(context) || context.scope == ConfigurationPresentation.Scope.PALETTE

    private val tableModel = object : JpbAbstractTableModel<PredefinedUserModel>() {

        init {
            init()
            // init() runs before setData so the column metadata is in place before any rows are
            // loaded.
            setData(initialModel.defaultUsers)
        }

        // Each setter uses !!, so a null cell value throws. The roles column shows the list joined
        // by ", " and parses edits by splitting on commas and trimming, so "ADMIN, USER " becomes
        // [ADMIN, USER], and an empty cell becomes a single empty role.
        override fun createColumnMetaInfo(): MutableList<ColumnMetaInfo<PredefinedUserModel, *>> = mutableListOf(
            EditableColumnMetaInfo(
                SpringSecurityBundle.message("security.wizard.http-session-authentication.in-memory-users.username"),
                { it.login },
                { model: PredefinedUserModel, value ->
                    model.login = value!!
                },
                String::class.java
            ),
            EditableColumnMetaInfo(
                SpringSecurityBundle.message("security.wizard.http-session-authentication.in-memory-users.password"),
                { it.password },
                { model: PredefinedUserModel, value ->
                    model.password = value!!
                },
                String::class.java
            ),
            EditableColumnMetaInfo(
                SpringSecurityBundle.message("security.wizard.http-session-authentication.in-memory-users.roles"),
                { it.roles.joinToString(", ") },
                { model: PredefinedUserModel, value ->
                    model.roles = value!!.split(",").map { it.trim() }
                },
                String::class.java
            )
        )

    }

    val panel = panelWithValidators(this) {
        if (!enabled) {
            row {
                label(SpringSecurityBundle.message("spring.security.storage-configured-in-bean-message"))
            }
            separator()
        }
        titledSeparator(SpringSecurityBundle.message("security.wizard.http-session-authentication.in-memory-users"))
        row {
            val table = JBTable(tableModel)
            // Align.FILL together with resizableRow lets the table take the remaining height of
            // the dialog.
            cell(createTablePanel(table, tableModel)).align(Align.FILL)
        }.resizableRow()
    }

    /**
     * Defaults are two users, admin/admin with role ADMIN and user/user with role USER.
     */
    override fun buildInitialModel(): InMemoryUserStorageModel {
        return InMemoryUserStorageModel()
            .also {
                val models = arrayOf(
                    PredefinedUserModel(
                        "admin",
                        "admin",
                        roles = listOf("ADMIN")
                    ),
                    PredefinedUserModel(
                        "user",
                        "user",
                        roles = listOf("USER")
                    )
                )
                it.defaultUsers = listOf(*models)
            }
    }

    /**
     * No-op; whether the table can be edited depends only on the enabled field.
     */
    override fun setDisabled(value: Boolean) {
    }

    // True when the in-memory storage bean method is declared in the class being edited
    private fun alreadyDeclared(context: SecurityConfigurationContext): Boolean {
        // Returns false when the context model is not an InMemoryUserStorageModel, has no
        // psiElement, or that element is not a PsiMethod.
        val psiMethod = (context.model as? InMemoryUserStorageModel)
            ?.psiElement
            .let { it as? PsiMethod }
            ?: return false
        val existClassInfo = context.classInfo as? ExistingClassInfo ?: return false
        // Compares the edited class with the class that contains the bean method.
        return existClassInfo.psiClass == psiMethod.containingClass
    }

    /**
     * A disabled configurable never reports changes, even after cell edits.
     */
    override fun isModified(): Boolean = enabled && super.isModified()

    private fun createTablePanel(
        table: JBTable,
        tableModel: JpbAbstractTableModel<PredefinedUserModel>
    ): JComponent {
        table.emptyText.text = "No predefined users"
        val decorator = ToolbarDecorator.createDecorator(table)
            .setToolbarPosition(ActionToolbarPosition.TOP)
        // Without these actions the toolbar offers no add or remove buttons.
        if (enabled) {
            decorator.setAddAction { addUser(tableModel) }
                .setRemoveAction { removeUser(table, tableModel) }
        }
        return BorderLayoutPanel(10, 4).apply {
            addToCenter(decorator.createPanel())
        }
    }

    private fun removeUser(table: JBTable, tableModel: JpbAbstractTableModel<PredefinedUserModel>) {
        val selectedRow = table.selectedRow
        if (selectedRow >= 0) {
            tableModel.removeRow(selectedRow)
            isModified = true
            if (tableModel.data.isNotEmpty()) {
                // Keeps a selection after removal: removing index 2 of three rows leaves two, so
                // index 1 is selected; otherwise the same index now points to the row that moved
                // up.
                val rowIndex = if (selectedRow > tableModel.data.size - 1) tableModel.data.size - 1 else selectedRow
                table.changeSelection(rowIndex, 0, false, false)
            }
        }
    }

    private fun addUser(tableModel: JpbAbstractTableModel<PredefinedUserModel>) {
        tableModel.addRow(PredefinedUserModel())
        isModified = true
    }

    override fun validateAll(): List<ValidationInfo> = panel.validateAll()

    override fun createComponent(): DialogPanel {
        panel.minimumSize = Dimension(400, -1)
        return panel
    }

    override val model: InMemoryUserStorageModel
        get() = InMemoryUserStorageModel(tableModel.data)
}
