/*
 * A dialog that moves chosen attributes and methods of an entity into a mapped superclass. The
 * superclass is either a new class or the entity's existing mapped-superclass parent.
 * setupComponents builds two checkbox tables, one for attributes and one for methods, plus
 * destination radio buttons and hidden generator fields. Ticking rows in the methods table runs
 * checkRelations, which records on every method or attribute row which selected methods use it.
 * doOKAction warns when such a row is left unticked. createResult then packs the ticked rows into
 * a MappedSuperclassModel and runs the creator inside one write command.
 */
package com.telsaria.ampjpb.action.creation.mappedSuperClass

import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.config.JpaBuddyIdeaProjectConfig
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityAttribute.GeneratedStrategy.IDENTITY
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.model.MethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle.message
import com.telsaria.ampjpb.msg.EntityResourceBundle.title
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.getContainingClass
import com.intellij.icons.AllIcons
import com.intellij.icons.AllIcons.General
import com.intellij.java.refactoring.JavaRefactoringBundle
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiField
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.InheritanceUtil
import com.intellij.psi.util.PropertyUtilBase
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TableUtil
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.UIBundle
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTextField
import com.intellij.ui.components.panels.HorizontalBox
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.JBDimension
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.ItemEvent
import java.util.function.Predicate
import javax.swing.Box
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.event.TableModelEvent
import javax.swing.table.TableModel
import kotlin.math.min
import net.miginfocom.layout.CC

class ExtractMappedSuperClassDialog(
    project: Project,
    directory: PsiDirectory,
    val entity: EntityPsi,
    private val selectedAttrName: String?
) : ClassAndPackageCreationDialog<PsiClass>(project, directory, message("extract.mapped.super.class")) {

    /**
     * Offers to move the id generator as well; its row stays hidden until the sequence-generated
     * id attribute row is ticked in the attributes table.
     */
    private val extractGenerator = JBCheckBox(message("mapped.super.class.extract.generator", entity.className))

    private lateinit var entityNameField: SimpleColoredComponent
    /**
     * Initialized only when the parent is a mapped superclass and there is at least one attribute
     * or method to extract.
     */
    private lateinit var existMappedSuperClassName: SimpleColoredComponent

    private lateinit var extractAttributesTable: ExtractAttributesTable
    private lateinit var extractMethodsTable: ExtractMethodsTable

    /**
     * Holds the last used package: findPackageName reads it and createResult overwrites it, so the
     * next dialog opens on the same package.
     */
    private val projectConfig = JpaBuddyIdeaProjectConfig.getInstance(project)

    private val newClassBtn = JBRadioButton(message("create.new.mapped.superclass"))
    /**
     * Starts selected (set in setupComponents), but the choice only counts in createResult when
     * the class-name field is hidden.
     */
    private val existClassBtn = JBRadioButton(message("existing.parent.class"))

    private lateinit var generatorNameField: JBTextField

    /**
     * Runs after the property initializers above, so the components built during init can use
     * them.
     */
    init {
        init()
    }

    override fun setupComponents() {
        // False when the entity has no parent.
        val parentIsMappedSuperclass = entity.parent?.isMappedSuperclass == true
        entityNameField = SimpleColoredComponent()
        entityNameField.append(" ${entity.className}")
        entityNameField.append(" ${entity.packageName}", SimpleTextAttributes.GRAY_ATTRIBUTES)
        // Copies the editable field's border so the read-only source name lines up with the other
        // rows.
        entityNameField.myBorder = classNameField.border
        entityNameField.border = classNameField.border

        // Offers only methods that have a PSI element and are neither constructors nor simple
        // getters or setters; accessors are left to their attributes.
        val methods = entity.allMethodsPsi.filter {
            val psiMethod = it.psiElement ?: return@filter false
            !PropertyUtilBase.isSimplePropertyAccessor(psiMethod) && !psiMethod.isConstructor
        }

        val templateHelper = TemplateHelper.getInstance(entity.psiClass)

        // For each method: the members of the entity or its superclasses it uses, with simple accessors expanded
        val methodUsedElementsMap = methods.associateWith { method ->
            templateHelper!!
                .getUsedMethodsAndFields(method.psiElement!!)
                .filter { it.getContainingClass()?.qualifiedName in (InheritanceUtil.getSuperClasses(entity.psiClass).mapNotNull { it.qualifiedName } + entity.fqn) }
                .flatMap {
                    // A call to a simple accessor is replaced by what that accessor uses, so a
                    // method calling getName() is linked to the field name rather than to the
                    // getter; the psiElement dereference above relies on the filter that dropped
                    // methods without one.
                    if (it is PsiMethod && PropertyUtilBase.isSimplePropertyAccessor(it)) {
                        templateHelper.getUsedMethodsAndFields(it)
                    } else listOf(it)
                }
        }
        // checkRelations later walks the related elements held by each row of this table.
        extractMethodsTable = ExtractMethodsTable(methodUsedElementsMap)
        val methodsWrapPanel = JPanel(BorderLayout()).apply {
            minimumSize = Dimension(600, 200)
        }
        val methodTable = extractMethodsTable.table
        val methodModel = extractMethodsTable.model
        val methodDecorator = ToolbarDecorator.createDecorator(methodTable)
            .setToolbarPosition(ActionToolbarPosition.TOP)
            .addExtraAction(SelectAllAttributesActionBtn(methodModel, methodTable))
            .addExtraAction(UnselectAllAttributesActionBtn(methodModel, methodTable))

        val attributes = entity.attributes

        extractAttributesTable = ExtractAttributesTable(attributes, selectedAttrName)
        val wrapPanel = JPanel(BorderLayout()).apply {
            minimumSize = Dimension(400, 200)
        }
        val attributeTable = extractAttributesTable.table
        val attributeModel = extractAttributesTable.model
        // Unlike the methods toolbar, the attributes toolbar also gets a rollback button for
        // edited column values.
        val attributeDecorator = ToolbarDecorator.createDecorator(attributeTable)
            .setToolbarPosition(ActionToolbarPosition.TOP)
            .addExtraAction(RollbackChangesAttributesActionBtn(attributeModel, attributes, attributeTable))
            .addExtraAction(SelectAllAttributesActionBtn(attributeModel, attributeTable))
            .addExtraAction(UnselectAllAttributesActionBtn(attributeModel, attributeTable))

        // First id attribute with a named generator whose strategy is not IDENTITY; when none
        // exists it is null, and the listener further down never shows the generator checkbox.
        val attrIdWithSequence = attributes.firstOrNull {
            it.isId && !it.generatorName.isNullOrEmpty() && it.generatedStrategy != IDENTITY
        }

        // Only ticks in the methods table update relations; ticking an attribute does not.
        extractMethodsTable.model.addTableModelListener {
            checkRelations(it)
        }


        // Prefilled with the generator name of the sequence-generated id attribute, if there is
        // one.
        generatorNameField = JBTextField(attrIdWithSequence?.generatorName)

        val group = ButtonGroup().apply {
            add(newClassBtn)
            add(existClassBtn)
        }
        val radioButtonBox = HorizontalBox().apply {
            add(newClassBtn)
            add(Box.createRigidArea(JBDimension(8, 0)))
            add(existClassBtn)
        }
        existClassBtn.isSelected = true
        // Fires on both select and deselect. Choosing a new class shows the folder, package and
        // name rows and hides the parent's name. The method list is then recomputed with null for
        // a new class, or with the parent's class for the existing parent.
        newClassBtn.addItemListener {
            val stateChange = it.stateChange == ItemEvent.SELECTED
            setVisible("DESTINATION_FOLDER", stateChange)
            setVisible("TARGET_PACKAGE", stateChange)
            setVisible(NEW_CLASS_NAME, stateChange)
            setVisible(EXIST_CLASS_NAME, !stateChange)
            val pc = if (stateChange) null else entity.parent?.psiClass
            extractMethodsTable.updateMethodList(pc)
        }

        wrapPanel.add(attributeDecorator.createPanel(), BorderLayout.CENTER)
        methodsWrapPanel.add(methodDecorator.createPanel(), BorderLayout.CENTER)
        addComponent(title("extract.mapped.super.class.from"), entityNameField)
        addComponent(title("extract.mapped.super.class.to"), radioButtonBox, RADIO_GROUP)
        // Hidden by default; it becomes visible only in the existing-parent branch below.
        setVisible(RADIO_GROUP, false)
        isAddSeparator = false
        // Called after the two header rows and before the class-name row, so rows added by the
        // base class fall between them.
        super.setupComponents()

        addComponent(title("mapped.super.class.name"), classNameField, NEW_CLASS_NAME)

        // When the parent is already a mapped superclass and there is something to extract, the
        // default is that parent: the radio group shows and the new-class rows hide.
        if (parentIsMappedSuperclass) {
            if (attributes.isNotEmpty() || methods.isNotEmpty()) {
                setVisible(RADIO_GROUP, true)
                setVisible("DESTINATION_FOLDER", false)
                setVisible("TARGET_PACKAGE", false)
                setVisible(NEW_CLASS_NAME, false)
                val parent = entity.parent
                extractMethodsTable.updateMethodList(parent?.psiClass)
                existMappedSuperClassName = SimpleColoredComponent().apply {
                    append(" ${parent?.className}")
                    append(" ${parent?.packageName}", SimpleTextAttributes.GRAY_ATTRIBUTES)
                    myBorder = classNameField.border
                    border = classNameField.border
                }
                addComponent(title("mapped.super.class.name"), existMappedSuperClassName, EXIST_CLASS_NAME)
            }
        }

        // One constraint spanning both columns at full width, so each table takes a whole row.
        val cc = CC().spanX(2).growX().pushX().width("100%")
        addComponent(message("attributes.mapped.super.class"), wrapPanel, null, cc, cc)
        addComponent(message("methods.mapped.super.class"), methodsWrapPanel, null, cc, cc)

        // Each call returns the row's pair of components; both generator rows start hidden.
        val generator = addComponent("", extractGenerator)
        val generatorName = addComponent(title("mapped.super.class.generator.name"), generatorNameField)
        listOf(generator, generatorName).forEach {
            it.first.isVisible = false
            it.second.isVisible = false
        }

        // Reacts only when the edited cell is the checkbox column (0) of the sequence-generated id
        // row, whose column 1 holds the attribute. The tick then shows or hides the generator
        // checkbox.
        attributeModel.addTableModelListener {
            val currentColumn = attributeTable.selectedColumn
            if (currentColumn != 0) return@addTableModelListener
            val currentRow = attributeTable.selectedRow
            val attr = attributeModel.getValueAt(currentRow, 1) as? EntityAttribute ?: return@addTableModelListener
            if (attr != attrIdWithSequence) {
                return@addTableModelListener
            }
            val value = attributeModel.getValueAt(currentRow, currentColumn) as? Boolean ?: return@addTableModelListener
            generator.first.isVisible = value
            generator.second.isVisible = value
        }
        // The generator-name row follows the checkbox.
        extractGenerator.addItemListener {
            val stateChange = it.stateChange == ItemEvent.SELECTED
            generatorName.first.isVisible = stateChange
            generatorName.second.isVisible = stateChange
        }
        addLanguageSelectIfNeeded()
    }

    // Records, on the methods and attributes used by each changed method row, whether that method is being extracted
    private fun checkRelations(e: TableModelEvent) {
        // Clamps lastRow because a whole-table event reports Integer.MAX_VALUE; with 3 rows such
        // an event visits rows 0 to 2. An unreadable row ends the whole pass. On the attributes
        // model the pass stops at the first row, because column 1 holds an attribute, not a
        // MethodPsi. Related methods are matched to method rows by PSI element, related fields to
        // attribute rows by name, and the attributes model is refreshed after each field change.
        val tableModel = e.source as? JpbAbstractTableModel<*> ?: return
        if (tableModel.data.isEmpty()) return
        for (rowNum in e.firstRow..min(e.lastRow, tableModel.rowCount - 1)) {
            val isSelected = tableModel.getValueAt(rowNum, 0) as? Boolean ?: return
            val method = tableModel.getValueAt(rowNum, 1) as? MethodPsi ?: return
            val info = extractMethodsTable.model.data.firstOrNull { it.method == method } ?: return
            for (element in info.relatedElements) {
                if (element is PsiMethod) {
                    val info = extractMethodsTable.model.data.firstOrNull { it.method.psiElement == element } ?: continue
                    if (isSelected) {
                        info.relatedMethods.add(method)
                    } else {
                        info.relatedMethods.remove(method)
                    }
                    continue
                }
                if (element is PsiField) {
                    val info = extractAttributesTable.model.data.firstOrNull { it.entityAttribute.name == element.name } ?: continue
                    if (isSelected) {
                        info.relatedMethods.add(method)
                    } else {
                        info.relatedMethods.remove(method)
                    }
                    extractAttributesTable.model.forceUpdate()
                }
            }
        }
    }

    /**
     * When extending the existing parent, no new class name is entered, so base validation is
     * skipped.
     */
    override fun doValidateAll(): List<ValidationInfo> {
        return if (classNameField.isVisible) {
            super.doValidateAll()
        } else listOf()
    }

    /**
     * A row with non-empty relatedMethods that is not ticked means a ticked method uses something
     * that stays behind; then the user must confirm. Cancel keeps the dialog open.
     */
    override fun doOKAction() {
        val methodWarning = extractMethodsTable.model.data.any { it.relatedMethods.isNotEmpty() && !it.isSelected }
        if (!methodWarning) {
            val attributeWarning = extractAttributesTable.model.data.any { it.relatedMethods.isNotEmpty() && !it.isSelected }
            if (!attributeWarning) {
                super.doOKAction()
                return
            }
        }

        val res = Messages.showOkCancelDialog(
            message("extracting.warning.msg"),
            message("extracting.warning"),
            message("continue"),
            message("cancel"),
            General.Warning
        )

        if (res == Messages.CANCEL) return
        super.doOKAction()
    }

    override fun getPreferredFocusedComponent(): JComponent? {
        // Focuses the name field for a new class, otherwise the radio button.
        return if (classNameField.isVisible) classNameField else existClassBtn
    }

    override fun createResult(): PsiClass? {
        projectConfig.packageNameForExtractSuperclass = packageName
        // True only when extending the existing parent: the radio button is selected and the name
        // field is hidden. The target name is then the parent's fully qualified name instead of
        // the typed one.
        val isExistMappedSuperclass = existClassBtn.isSelected && !classNameField.isVisible
        val model =
            MappedSuperclassModel(packageName,
                if (isExistMappedSuperclass)
                    entity.parentFqn!!
                else
                    classNameField.text,
                extractAttributesTable.model.data.filter { it.isSelected },
                extractMethodsTable.model.data.filter { it.isSelected },
                entity,
                generatorNameField.text,
                extractGenerator.isEnabled && extractGenerator.isSelected,
                isExistMappedSuperclass
            )
        // Runs the creation as one named write command; the result is null when no creator is
        // returned for the chosen language.
        return WriteCommandAction.writeCommandAction(project)
            .withName(message("extract.mapped.super.class"))
            .compute<PsiClass?, RuntimeException> {
                MappedSuperClassCreator.getInstance(project, generationLanguage.language)
                    ?.createMappedSuperclass(model, selectedDirectory)
            }
    }

    /**
     * Overridden to add nothing above the form.
     */
    override fun setupTopPanel() { }

    override fun getPackageRecentKey(): String {
        return RECENT_KEY
    }

    /**
     * Shown by base validation when the typed class name is rejected.
     */
    override fun getClassNameErrorMessage(): String {
        return JavaRefactoringBundle.message("different.name.expected")
    }

    /**
     * Prefers the package saved from the previous extraction over the base default.
     */
    override fun findPackageName(): String? {
        return projectConfig.packageNameForExtractSuperclass ?: super.findPackageName()
    }

    /**
     * Resets each row's column name, nullable and unique values from the entity's attribute. A
     * value is reset only when the row holds it (non-null), and nullable is restored as the
     * inverse of isMandatory.
     */
    private inner class RollbackChangesAttributesActionBtn(
        val model: JpbAbstractTableModel<ExtractAttributeInfo>,
        val attributes: List<EntityAttribute>,
        val table: JBTable
    ) :
        AnAction(
            UIBundle.message("configurable.reset.action.description"),
            null,
            General.Reset
        ) {
        override fun actionPerformed(e: AnActionEvent) {
            model.data.forEach {
                val attributeFromTable = it.entityAttribute
                val attribute =
                    attributes.firstOrNull { attr -> attr == attributeFromTable } ?: return@forEach
                if (it.columnName != null) {
                    it.columnName = attribute.column
                }
                if (it.nullable != null) {
                    it.nullable = !attribute.isMandatory
                }
                if (it.unique != null) {
                    it.unique = attribute.isUnique
                }
            }
            repaintTable(table)
        }

        override fun getActionUpdateThread(): ActionUpdateThread {
            return ActionUpdateThread.EDT
        }
    }

    private inner class SelectAllAttributesActionBtn(
        val model: JpbAbstractTableModel<out ExtractInfo>,
        val table: JBTable
    ) :
        AnAction(message("ViewPropertiesPanel.selectAll"), null, AllIcons.Actions.Selectall) {
        override fun actionPerformed(e: AnActionEvent) {
            model.data.forEach { it.isSelected = true }
            // Setting isSelected directly fires no model event, so relations are recomputed over
            // all rows by hand; with an empty model the range is 0 to -1 and checkRelations
            // returns early on empty data.
            checkRelations(TableModelEvent(model as TableModel, 0, model.rowCount - 1))
            repaintTable(table)
        }

        override fun update(e: AnActionEvent) {
            // Enabled only while some row is unticked.
            e.presentation.isEnabled = model.data.any { !it.isSelected }
        }

        override fun getActionUpdateThread(): ActionUpdateThread {
            return ActionUpdateThread.EDT
        }
    }

    private inner class UnselectAllAttributesActionBtn(
        val model: JpbAbstractTableModel<out ExtractInfo>,
        val table: JBTable
    ) :
        AnAction(
            message("ViewPropertiesPanel.unselectAll"),
            null,
            AllIcons.Actions.Unselectall
        ) {
        override fun actionPerformed(e: AnActionEvent) {
            // Ends any open cell edit first, so the editor cannot write its value back over the
            // cleared rows.
            TableUtil.stopEditing(table)
            model.data.forEach { it.isSelected = false }
            checkRelations(TableModelEvent(model as TableModel, 0, model.rowCount - 1))
            repaintTable(table)
        }

        override fun update(e: AnActionEvent) {
            // Enabled only while some row is ticked.
            e.presentation.isEnabled = model.data.any { it.isSelected }
        }

        override fun getActionUpdateThread(): ActionUpdateThread {
            return ActionUpdateThread.EDT
        }
    }

    /**
     * Repaints and reinstalls the table UI so values changed outside the model's events are
     * redrawn.
     */
    private fun repaintTable(table: JBTable) {
        table.repaint()
        table.updateUI()
    }

    override fun checkModuleForSourceRoot(): Predicate<Module> {
        // Limits module choice to modules that HProjectUtils treats as JPA projects.
        return Predicate { HProjectUtils.isJpaProject(project, it) }
    }

    companion object {
        /**
         * RECENT_KEY stores recent packages; the other three keys name rows toggled with
         * setVisible.
         */
        const val RECENT_KEY = "ExtractMappedSuperClassDialog.RecentKey"
        private const val NEW_CLASS_NAME = "NEW_CLASS_NAME"
        private const val EXIST_CLASS_NAME = "EXIST_CLASS_NAME"
        private const val RADIO_GROUP = "RADIO_GROUP"
    }
}
