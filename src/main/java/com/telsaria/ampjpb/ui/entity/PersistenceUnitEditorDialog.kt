/*
 * Lets the user create or edit a persistence unit: its name, the packages to scan, a
 * persistence.xml path, a default database connection and a list of entities. The constructor
 * loads every entity and every RDBMS data store once, builds the UI through init(), and then, for
 * an existing unit, fills in the stored values. Each change to the package table rebuilds the
 * package-to-entity map and the entity list. Entities added by hand are tracked apart from package
 * matches. On OK the unit is saved through PersistenceUnitLoader, and the default connection is
 * saved through JpbDataSourceConfig.
 */
package com.telsaria.ampjpb.ui.entity

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.util.deprecated.AmplicodeDeprecatedMigLayout
import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.telsaria.ampintellij.util.swing.SFieldWithActions
import com.telsaria.ampjpb.backend.ds.DataSourceLoader
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.config.JpbDataSourceConfig
import com.telsaria.ampjpb.config.PersistenceUnit
import com.telsaria.ampjpb.liquibase.node.DataStoreManager
import com.telsaria.ampjpb.model.AbstractRdbmsStore
import com.telsaria.ampjpb.model.CustomDataStore
import com.telsaria.ampjpb.model.DataStore
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.swing.JpbComboBoxWithComment
import com.telsaria.ampjpb.util.swing.JpbItemsWithFilterPopupPanel
import com.telsaria.ampjpb.util.swing.JpbSelectFileField
import com.telsaria.ampjpb.util.swing.SPathTableCellEditor
import com.telsaria.ampjpb.util.swing.StudioTable
import com.telsaria.ampjpb.util.swing.StudioTable.ValueWrapper
import com.intellij.icons.AllIcons
import com.intellij.ide.ui.newItemPopup.NewItemPopupUtil
import com.intellij.ide.util.PackageChooserDialog
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.JBSplitter
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBList
import com.intellij.ui.components.JBPanel
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.UIUtil
import com.jetbrains.rd.util.firstOrNull

import java.awt.Dimension
import java.awt.event.KeyEvent

import javax.swing.DefaultListModel
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTextField
import javax.swing.KeyStroke

import net.miginfocom.layout.AC
import net.miginfocom.layout.CC
import net.miginfocom.layout.LC

/**
 * A null persistenceUnit puts the dialog in create mode. module supplies the module name only when
 * the unit has none of its own.
 */
class PersistenceUnitEditorDialog(
        private val project: Project,
        val persistenceUnit: PersistenceUnit? = null,
        val module: Module? = null
) : HDialogWrapper(project, true) {
    /**
     * Assigned in createCenterPanel, which runs inside init(), so no code may read these before
     * init() has run.
     */
    private lateinit var pathTable: StudioTable<JpbAbstractTableModel<StudioTable.ValueWrapper<String>>, StudioTable.ValueWrapper<String>>
    private lateinit var connectionsField: DbConnectionsField

    private var fileField = JpbSelectFileField(project)
    /**
     * The name the unit had when the dialog opened. It is excluded from the uniqueness check and
     * is used as the save key, so a rename replaces the stored unit.
     */
    private var oldName = persistenceUnit?.name

    private val nameTextBox = JTextField()
    private val entities: List<Entity>
    private val entityList = JBList<Entity>(DefaultListModel<Entity>())
    /**
     * Entities listed explicitly, not through a package. Only these go into the saved unit's
     * entities list.
     */
    private val manuallyAddedEntities = mutableListOf<Entity>()
    private val entitySearch = EntitySearch.getInstance(project)
    /**
     * Maps each package row to the entities that isSuitableEntityPack accepts for it, and is
     * rebuilt on every table change. The renderer and the remove-button updater read it.
     */
    private val package2entities = mutableMapOf<String, List<Entity>>()
    private val persistenceUnitLoader = PersistenceUnitLoader.getInstance(project)
    private val dataStores: List<AbstractRdbmsStore>
    /**
     * The connection id stored for this unit's name. It is null in create mode.
     */
    private val initDefaultDbConnection = persistenceUnit?.name?.let { JpbDataSourceConfig.getInstance(project).findDbConnectionIdByPersistenceUnitName(it) }

    init {
        // A snapshot taken once. Package matching and the add-entity popup filter only this list
        // while the dialog is open.
        entities = entitySearch.getEntities(GlobalSearchScope.allScope(project)).map(EntityPsi::getInstance)
        dataStores = DataSourceLoader.getInstance(project).customDataStores.filterIsInstance<AbstractRdbmsStore>()
        // This must come before setExistingValues, because that method writes to pathTable and
        // connectionsField, which are created here.
        init()
        title = EntityResourceBundle.message("PersistenceUnitEditor.create.title")
        if (persistenceUnit != null) {
            setExistingValues()
            title = EntityResourceBundle.message("PersistenceUnitEditor.edit.title")
        }
        entityList.cellRenderer = object : ColoredListCellRenderer<Entity>() {
            override fun customizeCellRenderer(list: JList<out Entity>, value: Entity?, index: Int, selected: Boolean, hasFocus: Boolean) {
                append(value.toString())
                val commentTextAttributes = SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, UIUtil.getInactiveTextColor())
                // The first package whose match list contains the entity is shown as a grey
                // suffix. Every package is scanned for each rendered cell.
                val packageName = package2entities.filter { it.value.contains(value) }.firstOrNull()?.key
                if (packageName != null) {
                    append(" $packageName", commentTextAttributes, 90, 2)
                } else {
                    append(" manually added", commentTextAttributes, 90, 2)
                }
            }
        }
        isResizable = false
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return nameTextBox
    }

    /**
     * Each addRow fires the table listener, which rebuilds the entity list. Stored entity names
     * that findByQualifiedName cannot resolve are dropped by mapNotNull.
     */
    private fun setExistingValues() {
        persistenceUnit!!.packages
            .map { StudioTable.ValueWrapper(it) }
            .forEach { pathTable.model.addRow(it) }
        nameTextBox.text = persistenceUnit.name
        (fileField.field as JTextField).text = persistenceUnit.persistenceXmlPath
        manuallyAddedEntities.addAll(persistenceUnit.entities.mapNotNull { entitySearch.findByQualifiedName(it) }.map { EntityPsi.getInstance(it) }.toMutableList())
        // When no store has the saved id, this selects null, which is the leading "no connection"
        // item.
        connectionsField.field.selectedItem = dataStores.firstOrNull { it.id == initDefaultDbConnection }
        updateEntitiesList()
    }

    private fun updatePackagesMap() {
        package2entities.clear()
        // Built with associateBy, so duplicate package rows collapse into one key, and the later
        // row's match list wins.
        package2entities.putAll(pathTable.model.data.map { it.value }.keysToMap { packageName ->
            entities.filter { entity ->
                PersistenceUnitLoader.isSuitableEntityPack(entity.fqn, packageName)
            }
        })
    }

    private fun <K, V> Iterable<K>.keysToMap(value: (K) -> V): Map<K, V> {
        return associateBy({ it }, value)
    }

    private fun updateEntitiesList() {
        updatePackagesMap()
        // The list is cleared and rebuilt: package matches come first, in row order, and
        // contains() stops an entity matched by two packages from appearing twice.
        val listModel = entityList.model as DefaultListModel<Entity>
        listModel.clear()
        package2entities.forEach { (_, p2e) ->
            p2e.forEach { entity ->
                if (!listModel.contains(entity)) {
                    listModel.addElement(entity)
                }
            }
        }
        // The current manually added entities are appended after the package matches, skipping any
        // entity that a package already listed.
        manuallyAddedEntities.forEach {
            if (!listModel.contains(it)) {
                listModel.addElement(it)
            }
        }
    }

    override fun getInitialSize(): Dimension {
            return Dimension(600, 600)
        }

    override fun createCenterPanel(): JComponent? {
        val splitter = JBSplitter(false, 0.6f)
        // Two columns, label then field, with wrapAfter(2) starting a new row after each pair.
        val layout = AmplicodeDeprecatedMigLayout(LC().wrapAfter(2), AC().grow().fill().size(":250px:250px"))
        val model: JpbAbstractTableModel<StudioTable.ValueWrapper<String>> = StringTableModel()
        val formPanel = JBPanel<JBPanel<*>>(layout)

        pathTable = StudioTable(model)
        val decorator = ToolbarDecorator.createDecorator(pathTable)
                .setToolbarPosition(ActionToolbarPosition.TOP)
                .setAddAction {
                    choosePackage(model)
                }
                .setRemoveAction {
                    pathTable.removeSelectedRows()
                }
                .setEditAction {
                    // Opens the chooser preset to the selected package and passes the selected
                    // row, so the choice replaces that row instead of appending.
                    val selectedValue = pathTable.selectedRowValue
                    val selectedFqn = selectedValue?.value ?: ""
                    it.setEnabled(selectedValue != null)
                    choosePackage(model, selectedFqn, pathTable.selectedRow)
                }

        pathTable.columnModel.getColumn(0).apply {
            this.cellEditor = SPathTableCellEditor(project)
            this.cellRenderer = PersistenceUnitCellRender(project)
        }
        // Every add, edit or removal of a package row refreshes the package map and the entity
        // list.
        model.addTableModelListener { updateEntitiesList() }

        // A leading null item lets the user choose no default connection. union keeps the list
        // order and drops repeats.
        connectionsField = DbConnectionsField(project, listOf<AbstractRdbmsStore?>(null).union(dataStores).toList())
        val packagesPanel = decorator.createPanel().apply {
            // Pressing Enter inside the packages panel stops cell editing, which commits a typed
            // package name to the model.
            registerKeyboardAction({
                pathTable.editingStopped(null);
            }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
        }
        formPanel.add(JBLabel(EntityResourceBundle.title("name")))
        formPanel.add(nameTextBox, CC().growPrioX(120))
        formPanel.add(JBLabel(EntityResourceBundle.title("scan.packages")))
        formPanel.add(packagesPanel, CC().height(":250px:250px"))
        formPanel.add(JBLabel(EntityResourceBundle.title("persistence.unit.file")))
        formPanel.add(fileField)
        formPanel.add(JBLabel(EntityResourceBundle.title("default.db.connection")))
        formPanel.add(connectionsField)
        splitter.firstComponent = formPanel
        val entitiesTable = ToolbarDecorator.createDecorator(entityList)
                .setAddAction {
                    addEntity()
                }
                .setRemoveAction {
                    removeEntity()
                }
                .setRemoveActionUpdater { !package2entities.values.flatten().contains(entityList.selectedValue) }
                .setToolbarPosition(ActionToolbarPosition.TOP)
                .disableUpDownActions()
                .createPanel()
        splitter.secondComponent = FormBuilder.createFormBuilder()
                .addLabeledComponentFillVertically(EntityResourceBundle.title("entities"), entitiesTable)
                .panel
        splitter.dividerWidth = 20
        return splitter
    }

    override fun doOKAction() {
        // The dialog fields stay readable after the parent closes the dialog, so saving afterwards
        // still sees the entered values.
        super.doOKAction()
        savePersistenceUnit()
    }

    /**
     * position defaults to the row count, which means append. For example, with 3 rows, editing
     * row 1 gives position 1, and since 1 < 3 the row is overwritten by setValueAt.
     */
    private fun choosePackage(model: JpbAbstractTableModel<StudioTable.ValueWrapper<String>>, defaultSelectedPackage: String = "", position: Int = pathTable.rowCount) {
        PackageChooserDialog(EntityResourceBundle.message("PersistenceUnitEditor.package.chooser.title"), project)
                .also { chooser ->
                    chooser.selectPackage(defaultSelectedPackage)
                    if (chooser.showAndGet()) {
                        // Stops any active cell edit first, so the editor does not write its own
                        // value over the chosen package afterwards.
                        pathTable.editingStopped(null)
                        chooser.selectedPackage?.let {
                            val addingValue = it.qualifiedName
                            if (position < pathTable.rowCount) {
                                model.setValueAt(addingValue, position, 0)
                            } else {
                                model.addRow(StudioTable.ValueWrapper<String>(addingValue))
                            }
                            // Moves the selection to the row that was added or replaced, and gives
                            // the table focus.
                            pathTable.changeSelection(position, 0, false, false)
                            pathTable.requestFocus();
                        }
                    }
                }
    }

    private fun getSelectedEntities(): MutableList<Entity> {
        return manuallyAddedEntities
    }

    private fun savePersistenceUnit() {
        val name = nameTextBox.text
        // An existing unit keeps its own module name. A new unit takes the name of the module
        // passed in, which may be null.
        val moduleName = persistenceUnit?.moduleName ?: module?.name
        val unit = PersistenceUnit().also {
            it.name = name!!
            it.packages = pathTable.model.data.map { it.value }.toMutableList()
            it.entities = getSelectedEntities().map { it.fqn }.toMutableList()
            it.persistenceXmlPath = (fileField.field as JTextField).text
            it.moduleName = moduleName
        }
        // The null item, or any item that is not a CustomDataStore, is saved as an empty
        // connection id.
        val defaultDbConnection = (connectionsField.field.selectedItem as? CustomDataStore)?.id ?: ""
        JpbDataSourceConfig.getInstance(project).saveDefaultDbConnection(name, defaultDbConnection)
        // In create mode oldName is null, so the unit is saved under the new name. When editing,
        // the old name identifies the entry to replace.
        persistenceUnitLoader.savePersistenceUnit(oldName ?: name, unit, moduleName)
    }

    private fun removeEntity() {
        // The entity is removed from both the backing list and the visible model, so the two stay
        // in step.
        manuallyAddedEntities.remove(entityList.selectedValue)
        (entityList.model as DefaultListModel<Entity>).remove(entityList.selectedIndex)
    }

    private fun addEntity() {
        // The popup offers only entities that are not yet listed, either by hand or through a
        // package.
        val popupPanel = JpbItemsWithFilterPopupPanel(entities.minus(getSelectedEntities()).minus(package2entities.flatMap { it.value }))
        val popup = NewItemPopupUtil.createNewItemPopup(EntityResourceBundle.message("PersistenceUnitEditor.select.entity"), popupPanel, popupPanel.filterField)
        // The picked entity is shown at once, recorded as manual, and the popup closes.
        popupPanel.applyAction = {
            (entityList.model as DefaultListModel<Entity>).addElement(it)
            manuallyAddedEntities.add(it)
            popup.closeOk(null)
        }
        popup.showInCenterOf(entityList)
    }

    override fun doValidate(): ValidationInfo? {
        // Entity lookup needs the IDE indexes, so validation fails while the project is in dumb
        // mode.
        if (DumbService.isDumb(project)) {
            return ValidationInfo(EntityResourceBundle.message("PersistenceUnitEditor.validation.indexing"))
        }
        val name = nameTextBox.text
        if (name.isEmpty()) {
            return ValidationInfo(EntityResourceBundle.message("PersistenceUnitEditor.validation.name.empty"), nameTextBox)
        }
        // Units named oldName are skipped. So editing "A" and keeping the name "A" passes, but
        // renaming it to an existing "B" fails.
        val unique = persistenceUnitLoader.getPersistenceUnits().none { it.name != oldName && it.name == nameTextBox.text }
        if (!unique) {
            return ValidationInfo(EntityResourceBundle.message("PersistenceUnitEditor.validation.name.unique"), nameTextBox)
        }
        return null
    }

    /**
     * A single editable String column holding the package names, each row wrapped in a
     * ValueWrapper.
     */
    class StringTableModel : JpbAbstractTableModel<ValueWrapper<String>>() {
        init {
            init()
        }

        override fun createColumnMetaInfo(): MutableList<ColumnMetaInfo<ValueWrapper<String>, *>> {
            return mutableListOf(
                    JpbAbstractTableModel.EditableColumnMetaInfo(
                            "", ValueWrapper<String>::getValue, ValueWrapper<String>::setValue, String::class.java
                    )
            )
        }

    }

    /**
     * A combo box of data stores that shows each store's name with its location as a comment, plus
     * an action that creates a new store.
     */
    class DbConnectionsField(val project: Project, dataStores: List<AbstractRdbmsStore?>) : SFieldWithActions<ComboBox<AbstractRdbmsStore?>>(
            JpbComboBoxWithComment<AbstractRdbmsStore?>(JpbComboBoxWithComment.renderer {
                textProvider = { it?.name ?: "" }
                commentProvider = { it?.locationString ?: "" }
                maximumSize = Dimension(230, 50)
            })
    ) {
        init {
            (field).apply {
                dataStores.forEach {
                    this.addItem(it)
                }
            }
            addAction(CreateDataStoreAction())
        }

        inner class CreateDataStoreAction : FieldAction(
                "com.telsaria.ampjpb.createCustomDataSource",
                EntityResourceBundle.message("createDbConnection"),
                AllIcons.General.Add
        ) {
            override fun actionPerformed(e: AnActionEvent) {
                // When creation returns null, for example because it was cancelled, the combo box
                // is left unchanged.
                val newDataStore = DataStoreManager.getInstance(project).createDataStoreAction() ?: return
                (field as ComboBox<DataStore?>).addItem(newDataStore as? CustomDataStore)
                field.selectedItem = newDataStore
            }
        }
    }
}
