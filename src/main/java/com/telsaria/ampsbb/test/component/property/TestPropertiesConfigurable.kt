/*
 * Provides a test-generation wizard page for the properties of a test context. The user picks a
 * property source with a radio group (shown only for new configurations), a properties or YAML
 * file when the source is FILE, and key/value rows in an editable table. setModel loads these from
 * a TestPropertiesModel, and getModel builds a fresh one from the current UI state. The table rows
 * are PropertyModel objects kept in itemsList, which backs the table model, so cell edits change
 * the list directly. Each row's PropertySource decides which cells can be edited, which are
 * greyed, and what Remove does.
 */
package com.telsaria.ampsbb.test.component.property

import com.telsaria.ampjpb.ui.EnumRadioButtonGroup
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaAutoCompleteComboboxEditorWithActions
import com.telsaria.ampjpb.util.getClassPathRelativePath
import com.telsaria.ampjpb.util.swing.FileField
import com.telsaria.ampsbb.delegate.ui.wrapWithScrollPane
import com.telsaria.ampsbb.test.TestConfigurationProvider
import com.telsaria.ampsbb.test.gui.context.KeyStringItem
import com.telsaria.ampsbb.test.gui.context.PropertyAutocompletionEditor
import com.telsaria.ampsbb.test.gui.testproperties.TestPropertiesCreateDialog
import com.telsaria.ampsbb.test.gui.wizard.TestGenerationContext
import com.telsaria.ampsbb.test.gui.wizard.ui.AbstractTestConfigurable
import com.telsaria.ampsbb.test.model.TestModel
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.intellij.icons.AllIcons
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TableUtil
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.table.JBTable
import com.intellij.util.SmartList
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Dimension
import javax.swing.DefaultCellEditor
import javax.swing.JComponent
import javax.swing.JTable
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes
import org.jetbrains.jps.model.java.JavaResourceRootType

/**
 * isNewConfiguration decides whether the source radio row is visible and whether the file field is
 * enabled.
 */
class TestPropertiesConfigurable(project: Project,
                                 provider: TestConfigurationProvider<TestPropertiesModel>,
                                 context: TestGenerationContext,
                                 disposable: Disposable,
                                 isNewConfiguration: Boolean = true)
    : AbstractTestConfigurable<TestPropertiesModel>(project, provider, context, disposable) {

    companion object {
        /**
         * Extensions are lowercased before the check, so "APP.YML" passes the chooser filter,
         * while a file with no extension gives null and is hidden.
         */
        private val PROPERTY_FILE_TYPES = listOf("properties", "yaml", "yml")
    }

    /**
     * Starts at ANNOTATION. The radio group writes the user's choice here, and the file row's
     * visibility and the banner read it.
     */
    private val source = graph.property(TestPropertiesModel.TestSource.ANNOTATION)
    /**
     * Bound to the file field's text. The create-new extension and setModel also write it.
     */
    private val file = graph.property("")

    /**
     * Shared backing list of the table model. getModel filters it and setModel clears it before
     * re-adding rows.
     */
    private val itemsList = SmartList<PropertyModel>()

    private val tableModel = ListTableModel<PropertyModel>(
        arrayOf(KeyColumn(), ValueColumn()),
        itemsList
    )

    private val propertySourceGroup = object : EnumRadioButtonGroup<TestPropertiesModel.TestSource>(
        TestPropertiesModel.TestSource::class.java
    ) {

        override fun renderItem(item: TestPropertiesModel.TestSource?): String {
            // The caption key is built from the enum name, so FILE looks up
            // "spring.test.context.model.properties.source.FILE.caption".
            return TestGenerationBundle.message("spring.test.context.model.properties.source.${item?.name}.caption")
        }

        init {
            selectedValue = source.get()
            // Null selections are ignored, so source keeps its last non-null value.
            itemSelectedListener = { it?.also { source.set(it) } }
        }

    }

    private val panel = panel {
        row(TestGenerationBundle.title("spring.test.context.model.properties.source")) {
            cell(propertySourceGroup)
        }.visibleAt {
            // The source choice is visible only when creating a new configuration.
            isNewConfiguration
        }

        row(TestGenerationBundle.title("spring.test.context.model.properties.file")) {
            fileFieldCell(this)
                .bindText(file)
                .align(AlignX.FILL)
                .enabled(isNewConfiguration)
        }.visibleAt {
            // The file row is visible only while FILE is the selected source.
            TestPropertiesModel.TestSource.FILE == source.get()
        }

        row {
            cell(createTablePanel().wrapWithScrollPane(Dimension(0, 100), JBUI.Borders.empty())).align(Align.FILL)
        }.resizableRow()

    }.apply { registerValidators(disposable) }

    /**
     * For FILE the banner shows the chosen path, which is empty until a file is picked. Otherwise
     * it shows the source caption.
     */
    override fun getBannerSlogan(): String {
        val source = this.source.get()
        return if (TestPropertiesModel.TestSource.FILE == source) {
            file.get()
        } else {
            TestGenerationBundle.message("spring.test.context.model.properties.source.${this.source.get().name}.caption")
        }
    }

    private fun createTablePanel(): JComponent {
        val table = JBTable(tableModel)
        // Both columns report their own ColumnInfo class as the column class, so these per-class
        // default editors and renderers apply to exactly one column each.
        table.setDefaultEditor(KeyColumn::class.java, createPropertiesCompletionField())
        table.setDefaultEditor(ValueColumn::class.java, DefaultCellEditor(JBTextField()))
        table.setDefaultRenderer(KeyColumn::class.java, object : ColoredTableCellRenderer() {
            override fun customizeCellRenderer(
                table: JTable,
                value: Any?,
                selected: Boolean,
                hasFocus: Boolean,
                row: Int,
                column: Int,
            ) {
                // The cell value is ignored and the row's PropertyModel is read directly. The key
                // is drawn normally only for NEW rows and greyed for every other source.
                val selectedProperty = tableModel.getItem(row)
                if (TestPropertiesModel.PropertySource.NEW == selectedProperty.source) {
                    append(selectedProperty.key)!!
                } else {
                    append(selectedProperty.key, SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }
            }
        })
        table.setDefaultRenderer(ValueColumn::class.java, object : ColoredTableCellRenderer() {
            override fun customizeCellRenderer(
                table: JTable,
                value: Any?,
                selected: Boolean,
                hasFocus: Boolean,
                row: Int,
                column: Int,
            ) {
                val selectedProperty = tableModel.getItem(row)
                // Only untouched EXIST values are greyed. OVERRIDEN and NEW values render
                // normally, which shows which values the user changed.
                if (TestPropertiesModel.PropertySource.EXIST == selectedProperty.source) {
                    append(selectedProperty.value, SimpleTextAttributes.GRAYED_ATTRIBUTES)
                } else {
                    append(selectedProperty.value)!!
                }
            }
        })

        // The toolbar offers add and remove. Up/down actions are disabled because row order has no
        // meaning here.
        val tableDecorator = ToolbarDecorator.createDecorator(table)
            .setToolbarPosition(ActionToolbarPosition.TOP)
            .disableUpDownActions()
            .setAddAction { addProperty(tableModel) }
            .setRemoveAction { removeProperty(table, tableModel) }
            .createPanel()

        return BorderLayoutPanel(10, 4).apply {
            addToCenter(tableDecorator)
        }
    }

    private fun createPropertiesCompletionField(): JpaAutoCompleteComboboxEditorWithActions {
        // The cast lets the autocompletion editor be used as the key column's cell editor.
        return PropertyAutocompletionEditor(context.module) as JpaAutoCompleteComboboxEditorWithActions
    }

    private fun fileFieldCell(row: Row): Cell<FileField> {
        // The descriptor allows choosing a single file only, no folders or jar contents, browsing
        // from the module's test roots.
        return row.cell(
            FileField(
                context.module.project,
                FileChooserDescriptor(true, false, false, false, false, false)
                    .withTreeRootVisible(true)
                    .withFileFilter {
                        it.extension?.lowercase() in PROPERTY_FILE_TYPES
                    }.withRoots(testRoots()).apply {
                        isForcedToUseIdeaFileChooser = true
                    }
            )
        ).applyToComponent {
            // The path cannot be typed in. It comes only from the chooser, the create-new
            // extension or setModel.
            textField.isEditable = false
            val addExtension = ExtendableTextComponent.Extension.create(
                AllIcons.General.InlineAdd, AllIcons.General.InlineAddHover,
                TestGenerationBundle.message("spring.test.context.model.context.configuration.createNew")
            ) {
                TestPropertiesCreateDialog(project, context.directory).showAndGetResult()?.also {
                    // The new file is stored by its classpath-relative path. If that cannot be
                    // computed, only the bare file name is kept.
                    file.set(it.getClassPathRelativePath() ?: it.name)
                }
            }
            textField.addExtension(addExtension)
        }
    }

    private fun testRoots(): List<VirtualFile> {
        val rootManager = ModuleRootManager.getInstance(context.module)
        // Test resource roots are listed before test source roots. A module with neither gives the
        // chooser no roots.
        return rootManager.getSourceRoots(JavaResourceRootType.TEST_RESOURCE) +
                rootManager.getSourceRoots(JavaModuleSourceRootTypes.TESTS)
    }

    private fun removeProperty(table: JBTable, tableModel: ListTableModel<PropertyModel>) {
        // Any open cell edit is committed first, so the edited value is saved before the selected
        // row is read or removed.
        TableUtil.stopEditing(table)
        val selectedRow = table.selectedRow
        if (selectedRow >= 0) {
            val property = tableModel.getItem(selectedRow) ?: return
            // NEW rows are deleted. OVERRIDEN rows keep their place but get their default value
            // back and become EXIST again. EXIST rows cannot be removed, so nothing happens.
            when (property.source) {
                TestPropertiesModel.PropertySource.NEW -> {
                    tableModel.removeRow(selectedRow)
                    isModified = true
                }

                TestPropertiesModel.PropertySource.OVERRIDEN -> {
                    property.value = property.defaultValue
                    property.source = TestPropertiesModel.PropertySource.EXIST
                    tableModel.fireTableDataChanged()
                }

                else -> {}
            }
        }
    }

    private fun addProperty(tableModel: ListTableModel<PropertyModel>) {
        // The new row starts with an empty key. Its key cell can be edited only if the row's
        // source is NEW.
        tableModel.addRow(PropertyModel("")).also {
            isModified = true
        }
    }

    override fun setModel(model: TestModel) {
        super.setModel(model)
        // Models of another type leave this page's fields as they were after the superclass has
        // handled them.
        if (model !is TestPropertiesModel) {
            return
        }
        propertySourceGroup.selectedValue = model.source
        file.set(model.propertiesFilePath)
        // The list is cleared directly, and each addRow then notifies the table for that row.
        itemsList.clear()
        model.properties.forEach {
            tableModel.addRow(it)
        }
    }

    override fun getModel(): TestPropertiesModel {
        return TestPropertiesModel(
            source = source.get(),
            propertiesFilePath = file.get(),
            psiElement = getTestModel()?.psiElement,
            // properties taken unchanged from the existing source are not stored
            properties = itemsList.filter { it.source != TestPropertiesModel.PropertySource.EXIST }
        )
    }

    /**
     * valueOf wraps the row in a KeyStringItem for the autocompletion editor. setValue accepts
     * either that wrapper (a null value becomes "") or a plain String, and any other value clears
     * the key to "".
     */
    class KeyColumn : ColumnInfo<PropertyModel, Any>(TestGenerationBundle.message("spring.test.context.model.properties.key")) {

        override fun valueOf(item: PropertyModel): KeyStringItem {
            return KeyStringItem(item)
        }

        override fun getColumnClass(): Class<*> {
            return KeyColumn::class.java
        }

        override fun isCellEditable(item: PropertyModel?): Boolean {
            // Keys can be edited only on NEW rows. Existing and overridden keys are fixed.
            return TestPropertiesModel.PropertySource.NEW == item?.source
        }

        override fun setValue(item: PropertyModel?, value: Any?) {
            when (value) {
                is KeyStringItem -> item?.key = value.value ?: ""
                is String -> item?.key = value
                else -> item?.key = ""
            }
        }

    }

    class ValueColumn : ColumnInfo<PropertyModel, String>(TestGenerationBundle.message("spring.test.context.model.properties.value")) {

        override fun valueOf(item: PropertyModel): String {
            return item.value
        }

        override fun getColumnClass(): Class<*> {
            return ValueColumn::class.java
        }

        override fun isCellEditable(item: PropertyModel?): Boolean {
            // Values can be edited on every row, including EXIST rows, which is how overriding
            // happens.
            return true
        }

        override fun setValue(item: PropertyModel?, value: String?) {
            // For example, an EXIST row with default "8080" edited to "9090" becomes OVERRIDEN and
            // is kept by getModel, while typing "8080" again leaves it EXIST. A null value is
            // stored as "".
            if (TestPropertiesModel.PropertySource.EXIST == item?.source && item.defaultValue != value) {
                item.source = TestPropertiesModel.PropertySource.OVERRIDEN
            }
            item?.value = value ?: ""
        }

    }

    override fun validateAll(): MutableList<ValidationInfo> {
        // Runs the validators registered on the panel when it was built.
        return panel.validateAll()
    }

    override fun createComponent(): JComponent {
        return panel
    }

}
