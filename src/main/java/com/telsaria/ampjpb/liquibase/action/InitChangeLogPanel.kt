/*
 * A Swing form for choosing the source of an initial changelog, either a database connection or a
 * persistence-unit model, which it exposes through ChangeLogCreationInfo. The two radio buttons
 * share UpdateSourceFieldChangeListener, which switches a CardPanel between the data-source field
 * and the persistence-unit field and shows the db type and scope rows only for the model source.
 * Construction restores the last choice from the project config by clicking the stored radio
 * button, and saveSettings writes the current choice back, including the persistence unit's
 * default search scope. The property getters read the widget state on every call rather than
 * caching it.
 */
package com.telsaria.ampjpb.liquibase.action

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.config.JpbDataSourceConfig
import com.telsaria.ampjpb.config.PersistenceUnit
import com.telsaria.ampjpb.config.PersistenceUnitConfig
import com.telsaria.ampjpb.db.connection.DataSourceField
import com.telsaria.ampjpb.liquibase.PersistenceUnitField
import com.telsaria.ampjpb.liquibase.action.DiffChangeLogCreationDialog.DiffType
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbprop.MockDbProperties
import com.telsaria.ampjpb.model.dbprop.OfflineDbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.msg.LiquibaseResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.palette.item.liquibase.DbTypeField
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Condition
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.panels.HorizontalLayout
import com.intellij.util.containers.addIfNotNull
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.components.BorderLayoutPanel

import java.awt.CardLayout
import java.awt.event.ActionEvent
import java.awt.event.ActionListener

import javax.swing.ButtonGroup
import javax.swing.JPanel

open class InitChangeLogPanel(
    project: Project
) : BorderLayoutPanel(), ChangeLogCreationInfo {
    val project: Project = project

    /**
     * Holds the persisted snapshot choice, which applySettingsValues reads and saveSettings
     * writes.
     */
    val projectConfig: JpaBuddyIdeaProjectConfig = JpaBuddyIdeaProjectConfig.getInstance(project)

    /**
     * Looks up a persistence unit's stored default search scope by name.
     */
    private val persistenceUnitConfig = PersistenceUnitConfig.getInstance(project)

    val sourceDbBtn = JBRadioButton(LiquibaseResourceBundle.message("db"))
    val sourceModelBtn = JBRadioButton(LiquibaseResourceBundle.message("model"))

    val sourceDbField = DataSourceField(project)
    val sourceModelField = PersistenceUnitField(project)
    private val updateSourceFieldChangeListener: UpdateSourceFieldChangeListener =
        UpdateSourceFieldChangeListener()
    /**
     * Holds sourceDbField under DB_CARD_NAME and sourceModelField under MODEL_CARD_NAME, and shows
     * one of them at a time.
     */
    val sourceFieldPanel = CardPanel()
    val sourceValueLabel = JBLabel()

    val sourceDbTypeLabel = JBLabel(LiquibaseResourceBundle.title("db.type"))
    val sourceDbTypeField = DbTypeField()

    protected val diffScopeLabel = JBLabel(LiquibaseResourceBundle.title("scope"))
    /**
     * Seeded with the model field's selection at construction time; the model-field listener in
     * init calls updateByPU when that selection changes.
     */
    protected val diffScopeComboBox = DiffScopeComboBox(
        project,
        sourceModelField.field.getSelectedItemTyped<PersistenceUnit>()
    )

    /**
     * Built on first access, which is addToTop in init, so an overriding createPanel sees the
     * controls declared above already created.
     */
    private val panel: JPanel by lazy { createPanel() }

    init {
        // Fills the data-source list before applySettingsValues tries to select the stored data
        // source.
        sourceDbField.initItems()
        sourceFieldPanel.add(sourceDbField, DB_CARD_NAME)
        sourceFieldPanel.add(sourceModelField, MODEL_CARD_NAME)
        // For each model selection, the listener resets the scope list for the unit, takes the db
        // type from the data store linked to the unit's name, and then applies the unit's stored
        // scope. If no data store is linked, it returns early and leaves the db type and the
        // stored scope untouched.
        sourceModelField.addActionListener {
            val selectedRoot = sourceModelField.field.selectedItem as? PersistenceUnit
                ?: return@addActionListener

            diffScopeComboBox.updateByPU(selectedRoot)

            val dbConnectionId = JpbDataSourceConfig.getInstance(project)
                .findDbConnectionIdByPersistenceUnitName(selectedRoot.name)
            val sourceDbProperties =
                (DataSourceLoader.getInstance(project).findDataStoreById(dbConnectionId) ?: return@addActionListener).dbProperties

            // Picks the first main type whose liquibaseDbms equals that of the store's type; the
            // db type field keeps its value when nothing matches.
            DbType.getUniqueMainTypes().firstOrNull {
                it.liquibaseDbms == sourceDbProperties.type.liquibaseDbms
            }?.let {
                sourceDbTypeField.selectedItem = it
            }

            val name = persistenceUnitName ?:return@addActionListener
            val pu = persistenceUnitConfig.findByName(name)
            val searchScopeId = pu?.defaultSearchScope
            // A stored scope is applied only when findById resolves it; otherwise the list keeps
            // the scope chosen by updateByPU.
            DiffScope.findById(searchScopeId)?.let {
                diffScopeComboBox.childComponent.selectedItem = it
            }
        }
        // The listener is attached before init(), so selection events raised during init already
        // reach it.
        sourceModelField.init()
        sourceDbBtn.addActionListener(updateSourceFieldChangeListener)
        sourceModelBtn.addActionListener(updateSourceFieldChangeListener)

        // Clicking a radio button here fires the shared listener, so the card, the label and the
        // row visibility match the stored mode before the panel is added.
        applySettingsValues()

        // Makes the two buttons mutually exclusive; the listener and the getters rely on at most
        // one of them being selected.
        val sourceSelectionGroup = ButtonGroup()
        sourceSelectionGroup.add(sourceModelBtn)
        sourceSelectionGroup.add(sourceDbBtn)

        addToTop(panel)
    }

    protected open fun createPanel(): JPanel {
        return FormBuilder.createFormBuilder()
            .addLabeledComponent(
                LiquibaseResourceBundle.title("source.type"),
                JPanel(HorizontalLayout(10)).apply {
                    add(sourceModelBtn)
                    add(sourceDbBtn)
                }
            )
            .addLabeledComponent(sourceValueLabel, sourceFieldPanel)
            .addLabeledComponent(diffScopeLabel, diffScopeComboBox)
            .addLabeledComponent(sourceDbTypeLabel, sourceDbTypeField)

            .panel
    }

    /**
     * Both fields are restored whatever the mode, so switching modes later shows the last saved
     * value for each.
     */
    private fun applySettingsValues() {
        if (projectConfig.isSnapshotDb) {
            sourceDbBtn.doClick()
        } else {
            sourceModelBtn.doClick()
        }

        sourceDbField.selectByDataSourceId(projectConfig.snapshotDbValue)
        projectConfig.snapshotDbType?.let {
            sourceDbTypeField.selectedItem = it
        }

        sourceModelField.selectByPersistenceName(projectConfig.snapshotModelValue)
    }

    /**
     * Forwards the inherited value unchanged.
     */
    override val isInit: Boolean
        get() = super.isInit

    override val persistenceUnitName: String?
        get() = sourceModelField.getPersistenceUnitName()

    override val persistenceUnitModuleName: String?
        get() = sourceModelField.getPersistenceUnitModuleName()

    override val diffScope: DiffScope
        get() {
        // Falls back to AllPlaces when the scope list has no selection.
        return diffScopeComboBox.childComponent.getSelectedItemTyped() ?: DiffScope.AllPlaces
    }

    /**
     * In database mode, returns the selected store's properties and fails if no store is selected.
     * In model mode, returns offline properties for the chosen db type, which must be set or !!
     * throws. For example, unit "main" yields the url "jpab?persistenceUnit=main". With neither
     * button selected, it throws IllegalStateException.
     */
    override val sourceDbProperties: DbProperties
        get() {
            return if (sourceDbBtn.isSelected) {
                val dataStore = sourceDbField.field.getSelectedItemTyped<AbstractRdbmsStore>() as AbstractRdbmsStore
                dataStore.dbProperties
            } else if (sourceModelBtn.isSelected) {
                OfflineDbProperties(sourceDbTypeField.getSelectedItemTyped()!!).apply {
                    url = "jpab"
                    persistenceUnitName?.let {
                        url += "?persistenceUnit=$it"
                    }
                }
            } else {
                error("Source DB properties")
            }
        }

    /**
     * Any state other than the database button being selected counts as MODEL.
     */
    override val sourceDiffType: DiffType
        get() {
            return if (sourceDbBtn.isSelected) {
                DiffType.DB
            } else {
                DiffType.MODEL
            }
        }

    /**
     * Recomputes sourceDbProperties on each access and mirrors only its type.
     */
    override val targetDbProperties: DbProperties
        get() = MockDbProperties(sourceDbProperties.type)

    /**
     * Open, so subclasses can append their own checks to the list.
     */
    open fun doValidateAll(): MutableList<ValidationInfo> {
        val validation = mutableListOf<ValidationInfo>()
        validation.addIfNotNull(validateSourceField())
        return validation
    }


    /**
     * A hidden panel skips validation. When neither button is selected, the error has no component
     * to anchor to.
     */
    protected fun validateSourceField(): ValidationInfo? {
        if (!isVisible) return null

        val sourceField = when {
            sourceDbBtn.isSelected -> sourceDbField.field
            sourceModelBtn.isSelected -> sourceModelField.field
            else -> null
        }
        if (sourceField == null || sourceField.selectedItem == null) {
            return ValidationInfo(
                MainResourceBundle.message("field.required",
                    LiquibaseResourceBundle.message("source.value")
                ),
                sourceField
            )
        }
        return null
    }

    /**
     * Stores the mode and only the active mode's value; the other mode's saved value stays as it
     * was.
     */
    fun saveSettings() {
        projectConfig.isSnapshotDb = sourceDbBtn.isSelected
        if (projectConfig.isSnapshotDb) {
            val dataSource = sourceDbField.field.getSelectedItemTyped<Any>() as? AbstractRdbmsStore
            projectConfig.snapshotDbValue = dataSource?.id
        } else {
            projectConfig.snapshotModelValue = sourceModelField.getPersistenceUnitName()
            projectConfig.snapshotDbType = sourceDbTypeField.getSelectedItemTyped()
        }

        // The listener shows the scope list only in model mode, so in database mode nothing more
        // is saved.
        if (!diffScopeComboBox.isVisible) {
            return
        }

        val selectedRoot = sourceModelField.field.getSelectedItemTyped<PersistenceUnit>()
            ?: return

        var foundRoot = persistenceUnitConfig.findByName(selectedRoot.name)
        // AllPlaces is stored as a null id rather than as its own id.
        val searchScopeId = diffScopeComboBox.childComponent
            .getSelectedItemTyped<DiffScope>()
            ?.takeIf {
                it != DiffScope.AllPlaces
            }?.id

        // A unit unknown to the config is saved through PersistenceUnitLoader with the scope
        // already set. A known unit is updated in place on the object returned by the config.
        if (foundRoot == null) {
            selectedRoot.defaultSearchScope = searchScopeId
            PersistenceUnitLoader.getInstance(project)
                .savePersistenceUnit(selectedRoot.name, selectedRoot)
        } else {
            foundRoot.defaultSearchScope = searchScopeId
        }
    }

    fun setSelectedPersistenceUnit(persistenceUnit: PersistenceUnit) {
        sourceModelField.selectPersistenceUnit(persistenceUnit)
    }

    companion object {
        const val DB_CARD_NAME = "db"
        const val MODEL_CARD_NAME = "model"
    }

    open inner class UpdateSourceFieldChangeListener : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            val isSnapshotModel = sourceModelBtn.isSelected
            if (sourceDbBtn.isSelected) {
                sourceFieldPanel.show(DB_CARD_NAME)
            } else if (isSnapshotModel) {
                sourceFieldPanel.show(MODEL_CARD_NAME)
            }
            // The db type and scope rows apply only to a model source, so all four widgets follow
            // the model button.
            sourceDbTypeLabel.isVisible = isSnapshotModel
            sourceDbTypeField.isVisible = isSnapshotModel
            diffScopeLabel.isVisible = isSnapshotModel
            diffScopeComboBox.isVisible = isSnapshotModel

            sourceValueLabel.text = if (isSnapshotModel) {
                EntityResourceBundle.title("EntityPropertiesPanel.persistenceUnit")
            } else {
                EntityResourceBundle.title("db.connection")
            }

            repaintDialog(isSnapshotModel)
        }

        /**
         * In database mode, shrinks the panel by the height of the hidden db type field plus 8 px;
         * a 30 px field gives 38 px. The delta is measured now, but the size is read on the later
         * EDT run. The expiry condition drops the resize if the panel is no longer showing. Model
         * mode returns early, so the panel never grows back here.
         */
        protected open fun repaintDialog(isSnapshotModel: Boolean) {
            if (isSnapshotModel) return
            val delta = sourceDbTypeField.height + 8

            val dialog = this@InitChangeLogPanel
            ApplicationManager.getApplication().invokeLater({
                val dialogSize = dialog.size
                dialog.setSize(dialogSize.width, dialogSize.height - delta)
                dialog.repaint()
            }, ModalityState.current(), Condition<Any?> {
                !dialog.isShowing
            })
        }
    }

    /**
     * A JPanel whose CardLayout is reachable only through show.
     */
    class CardPanel : JPanel() {
        private val cardLayout = CardLayout()

        init {
            layout = cardLayout
        }

        /**
         * CardLayout does nothing for a name that was never added.
         */
        fun show(name: String) = cardLayout.show(this, name)
    }
}
