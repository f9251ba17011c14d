/*
 * A base dialog for defining a JPA named query as a repository method. showAndGetRepositoryMethod
 * builds the UI, then starts a timer that every 500 ms shows a generated name as the placeholder
 * of the name field. On OK it returns the built model. buildRepositoryMethod gathers the attribute
 * rows and checkboxes, lets subclasses add data through commitRepositoryMethod, and fills in a
 * default name. doValidate and the timer both rebuild the model from the current field values.
 * dispose stops the timer.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette.item

import com.telsaria.ampintellij.ui.SSwingUtil
import com.telsaria.ampintellij.ui.selectedItemTyped
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.model.LockModeType
import com.telsaria.ampjpb.model.PartTree
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.VerticalLayoutPanel
import com.telsaria.ampjpb.ui.toolwindow.palette.BaseRepositoryMethodDialog
import com.telsaria.ampjpb.ui.toolwindow.palette.GenerateRepositoryMethodHandler
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import java.awt.Dimension
import java.util.Timer
import javax.swing.JComponent
import javax.swing.JPanel
import kotlin.concurrent.scheduleAtFixedRate

abstract class NamedQueryDialog(project: Project, domainEntityFqn: String) : BaseRepositoryMethodDialog(project) {

    /**
     * This checkbox is not placed in any form here; unless a subclass adds it, it stays unselected
     * and isDistinct is false.
     */
    protected val distinctField: JBCheckBox = JBCheckBox()
    val queryNameField: JBTextField = JBTextField()
    private val useNamedParametersField = JBCheckBox()
    private val lockModeField = ComboBox(LockModeType.values())

    val repositorySearch: RepositorySearch = RepositorySearch.getInstance(project)

    /**
     * java.util.Timer runs its tasks on its own thread, which keeps running until cancel is called
     * in dispose.
     */
    private val timer = Timer("Update query name timer")

    /**
     * Falls back to NONE when the combo box has no selection.
     */
    val lockMode: LockModeType
        get() = lockModeField.selectedItemTyped ?: LockModeType.NONE

    init {
        title = EntityResourceBundle.message("named.query")
        isCtrlEnterCommitShortcut = true
        // The value goes into the inherited property that buildRepositoryMethod and the order-by
        // editors read.
        this.domainEntityFqn = domainEntityFqn
    }

    abstract val methodPrefix: RepositoryMethodModel.MethodPrefix

    override fun dispose() {
        // The timer is cancelled before super.dispose so that no new preview tasks are queued.
        // Tasks already queued are stopped by their own isDisposed check.
        timer.cancel()
        super.dispose()
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return attributeTable
    }

    override fun createCenterPanel(): JComponent {
        // The attribute table must be initialized before its decorator panel is created below.
        initAttributeTable()
        val topPanel = FormBuilder.createFormBuilder()
            .addLabeledComponent(EntityResourceBundle.title("name"), queryNameField)
            .addComponent(attributeTable.createTableDecoratorPanel())
            .panel
        val wrapAdvancedPanel = createAdvancedPanel()
        return VerticalLayoutPanel().apply {
            add(topPanel)
            add(wrapAdvancedPanel)
            preferredSize = Dimension(900, 0)
            SSwingUtil.addExtraHeightInWindowsForNewUI(this)
        }
    }

    open fun createAdvancedPanel(): JPanel {
        val advancedForm = FormBuilder.createFormBuilder()
        initAdvancedForm(advancedForm)
        return advancedForm.panel
    }

    protected open fun initAdvancedForm(advancedForm: FormBuilder) {
        // The checkbox starts from the saved project setting, and commit writes it back.
        useNamedParametersField.isSelected = JpaBuddyIdeaProjectConfig.getInstance(project).useNamedParametersForQuery
        // Lock mode is reset to NONE every time the advanced form is built.
        lockModeField.selectedItem = LockModeType.NONE
        advancedForm.addLabeledComponent(EntityResourceBundle.title("named.parameters"), useNamedParametersField)
            .addLabeledComponent(EntityResourceBundle.title("lock.mode"), lockModeField)
    }

    fun showAndGetRepositoryMethod(): RepositoryMethodModel? {
        // init builds the components before the timer's first run, which has zero delay and reads
        // them.
        init()
        // Periodically shows the generated name as the placeholder of the name field
        timer.scheduleAtFixedRate(0, 500) {
            // Timer tasks run off the UI thread, so each update is posted to it. ModalityState.any
            // lets the update run while this modal dialog is showing.
            ApplicationManager.getApplication().invokeLater({
                if (this@NamedQueryDialog.isDisposed) return@invokeLater
                // The placeholder is visible only while the field is empty, and then the name is
                // the generated fallback, for example Owner.findByName. Any failure leaves it
                // blank.
                queryNameField.emptyText.text = try {
                    runReadAction { this@NamedQueryDialog.buildRepositoryMethod().name }
                } catch (e: Exception) {
                    ""
                }
            }, ModalityState.any())
        }
        // The model is rebuilt after OK so that it reflects the final field values.
        return if (showAndGet()) buildRepositoryMethod() else null
    }

    override fun commit() {
        // Only the named-parameters choice is saved as a project setting.
        JpaBuddyIdeaProjectConfig.getInstance(project).useNamedParametersForQuery = useNamedParametersField.isSelected
    }

    fun buildRepositoryMethod(): RepositoryMethodModel {
        return RepositoryMethodModel(
            domainEntityFqn, domainEntityFqn,
            RepositoryMethodModel.WrapType.List,
            attributeTable.values.filter { it.attributeName.isNotBlank() },
            false,
            methodPrefix
        ).apply {
            isQuery = true
            methodName = queryNameField.text?.trim()
            useNamedParameters = useNamedParametersField.isSelected
            isDistinct = this@NamedQueryDialog.distinctField.isSelected
            // The subclass hook runs first, so the model passed to generateMethodName already
            // carries the subclass's data.
            commitRepositoryMethod(this)
            val generatedMethodName = this@NamedQueryDialog.generateMethodName(this)
            if (methodName.isNullOrBlank()) {
                // The default name is the entity class name and the generated name joined by a
                // dot, for example Owner and findByName give Owner.findByName.
                methodName = "${this@NamedQueryDialog.domainEntity?.className}.$generatedMethodName"
            }
            // generatedPartTree is set only when a name could be generated; otherwise it keeps the
            // model's default.
            if (generatedMethodName != null) {
                generatedPartTree = PartTree(generatedMethodName)
            }
        }
    }

    protected open fun commitRepositoryMethod(repositoryMethod: RepositoryMethodModel) {}

    private fun generateMethodName(repositoryMethod: RepositoryMethodModel): String? {
        // Returns null if there is no entity, no PSI class or no handler.
        val entityClass = domainEntity?.psiClass ?: return null
        return GenerateRepositoryMethodHandler.getInstance(entityClass)?.generateMethodName(repositoryMethod)
    }

    override fun doValidate(): ValidationInfo? {
        // Checking stops at the first empty attribute name, and the message numbers rows from 1,
        // so an empty name at index 2 is reported as row 3.
        attributeTable.values.forEachIndexed { index, repoAttr ->
            if (repoAttr.attributeName.isEmpty()) {
                return ValidationInfo(EntityResourceBundle.message("named.query.attr.name.empty", index + 1))
            }
        }
        val repositoryMethod = buildRepositoryMethod()
        // The model is built here, on the calling thread. The name check runs through the
        // nonBlocking helper, and this call waits for its result.
        return nonBlocking { validateQueryName(repositoryMethod) }.executeSynchronously()
    }

    private fun validateQueryName(repositoryMethod: RepositoryMethodModel): ValidationInfo? {
        val queryName = repositoryMethod.methodName ?: return null
        // The name is compared case-insensitively against every named query of every entity. The
        // error names the first entity that clashes and is attached to the name field.
        EntitySearch.getInstance(project).getAllWrapEntities().forEach { entity ->
            if (entity.namedQueries.any { it.name.equals(queryName, true) }) {
                return ValidationInfo(
                    EntityResourceBundle.message("duplicate.query.mapping", queryName, entity.fqn),
                    queryNameField
                )
            }
        }
        return null
    }

    override val advancedDecoratorProperty: String
        get() = "NamedQueryDialog_AdvancedPanel"

    companion object {
        const val EXPAND_PROPERTY_KEY = "NamedQueryDialog_AdvancedPanel"
    }
}
