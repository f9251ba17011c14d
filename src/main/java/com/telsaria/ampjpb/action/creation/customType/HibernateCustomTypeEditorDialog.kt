/*
 * Builds a dialog that creates either a JPA attribute converter or a Hibernate custom type class
 * from a class name, a package, an entity-side Java type and a database-side type. The constructor
 * prepares two type code fragments whose documents back the editable type combos, then calls
 * init() and beforeShow(). Selecting a radio button flips isJpaConverter, and switchMode shows
 * only the rows registered in that mode's label-to-component map. doValidateAll rejects text that
 * does not parse as a type, and createResult reads the same fragments and flags to build a
 * JpaConverterCreationInfo or a CustomTypeCreationInfo.
 */
package com.telsaria.ampjpb.action.creation.customType

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampjpb.action.creation.AbstractCustomTypeCreationInfo
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.action.creation.converter.JpaConverterCreationInfo
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.settings.db.TypeVisibilityChecker
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.JavaCodeFragmentFactory
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiPrimitiveType
import com.intellij.psi.PsiTypeCodeFragment
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.EditorComboBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBRadioButton
import java.awt.event.ItemEvent
import java.util.function.Predicate
import javax.swing.ButtonGroup
import javax.swing.DefaultComboBoxModel
import javax.swing.JCheckBox
import javax.swing.JComponent

/**
 * A non-empty entityTypeText pre-fills and locks the entity type, and context is used to resolve
 * names in that fragment. isJpaConverter picks the starting mode and allowChangeType decides
 * whether the mode selector is shown; outside Hibernate projects both are overridden in init.
 */
class HibernateCustomTypeEditorDialog(
        project: Project,
        psiDirectory: PsiDirectory,
        private val entityTypeText: String? = "",
        context: PsiElement? = null,
        isJpaConverter: Boolean = true,
        allowChangeType: Boolean = false
) : ClassAndPackageCreationDialog<AbstractCustomTypeCreationInfo>(project, psiDirectory,
        EntityResourceBundle.message("CustomTypeEditorDialog.title")) {
    /**
     * Current mode. It is read by createResult, doValidateAll, switchMode and the module
     * predicate, and rewritten by the radio button listeners.
     */
    var isJpaConverter: Boolean = isJpaConverter
    var allowChangeType: Boolean = allowChangeType

    private lateinit var entityTypeField: EditorComboBox
    private lateinit var dbTypeField: ComboBox<CustomTypeCreationInfo.SqlType>
    private lateinit var jpaDbTypeField: EditorComboBox
    private lateinit var autoApplyCheckBox: JCheckBox
    private lateinit var entityTypeCodeFragment: PsiTypeCodeFragment
    private lateinit var dbTypeCodeFragment: PsiTypeCodeFragment

    /**
     * Rows shown only in Hibernate custom type mode, keyed by their label; the next map holds the
     * converter-only rows. Both are filled in setupTopPanel and toggled together by switchMode.
     */
    private val hibernateComponents = mutableMapOf<JBLabel, JComponent>()
    private val jpaConverterComponents = mutableMapOf<JBLabel, JComponent>()

    private val converterButton = JBRadioButton("JPA Converter")
    private val customTypeButton = JBRadioButton("Hibernate Custom Type")
    private lateinit var typePair: Pair<JBLabel, JComponent>
    private lateinit var parametrized: JCheckBox

    companion object {
        /**
         * Returned from getPackageRecentKey as the key under which the last chosen package is
         * remembered.
         */
        private const val RECENT_KEY = "com.telsaria.ampjpb.action.creation.converter.JpaConverterEditorDialog.path"
    }

    init {
        dbTypeField = ComboBox<CustomTypeCreationInfo.SqlType>()
        // The entity fragment starts with entityTypeText, or is empty when that is null;
        // ALLOW_VOID lets void parse as a type.
        entityTypeCodeFragment = JavaCodeFragmentFactory.getInstance(project).createTypeCodeFragment(entityTypeText
                ?: "", context, true, JavaCodeFragmentFactory.ALLOW_VOID)
        dbTypeCodeFragment = JavaCodeFragmentFactory.getInstance(project).createTypeCodeFragment("", null, true,
                JavaCodeFragmentFactory.ALLOW_VOID)

        val documentManager = PsiDocumentManager.getInstance(project)
        lateinit var dbDocument: Document
        lateinit var entityDocument: Document
        // Looking up a PSI file's document is done under a read action. The documents then back
        // the editor combos, so typed text becomes the fragments' content that .type later parses.
        ReadAction.run<RuntimeException> {
            dbDocument = documentManager.getDocument(dbTypeCodeFragment)!!
            entityDocument = documentManager.getDocument(entityTypeCodeFragment)!!
        }

        // This is null when the directory belongs to no module, and then the scope passed to both
        // visibility checkers is null as well.
        val module = ModuleUtilCore.findModuleForFile(directory.virtualFile, project)

        val scope: GlobalSearchScope? = module?.let {
            GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module, false)
        }

        dbTypeCodeFragment.visibilityChecker = TypeVisibilityChecker(scope)
        entityTypeCodeFragment.visibilityChecker = TypeVisibilityChecker(scope)

        autoApplyCheckBox = JCheckBox()

        // для хибернейта должна появится возможность выбора между jpa converter и hibernate type
        if (!HProjectUtils.isHibernateProject(project)) {
            this.allowChangeType = false
            this.isJpaConverter = true
        }

        jpaDbTypeField = EditorComboBox(dbDocument, project, JavaFileType.INSTANCE)
        dbTypeField.model = DefaultComboBoxModel(CustomTypeCreationInfo.SqlType.values())
        entityTypeField = EditorComboBox(entityDocument, project, JavaFileType.INSTANCE)
        // The entity combo ends up with exactly one item, the given text, which is also shown and
        // selected.
        entityTypeField.removeAllItems()
        entityTypeField.addItem(entityTypeText)
        entityTypeField.text = entityTypeText ?: ""
        entityTypeField.selectedItem = entityTypeText

        // A type supplied by the caller cannot be edited; an empty or null one leaves the field
        // open for input.
        if (!entityTypeText.isNullOrEmpty()) {
            entityTypeField.isEnabled = false
        }

        parametrized = JCheckBox()
        title = if (this.isJpaConverter)
            EntityResourceBundle.message("JpaConverterEditorDialog.title")
        else
            EntityResourceBundle.message("CustomTypeEditorDialog.title")

        // beforeShow runs only after init(), so the mode is applied once the dialog has been
        // built.
        init()
        beforeShow()
    }

    protected fun beforeShow() {
        // Selecting a button fires its item listener from createTypePanel, which reassigns
        // isJpaConverter and runs switchMode to show only that mode's rows.
        if (isJpaConverter) {
            converterButton.isSelected = true
        } else {
            customTypeButton.isSelected = true
        }
    }


    override fun getPreferredFocusedComponent(): JComponent? {
        return classNameField
    }

    override fun setupTopPanel() {
        typePair = addComponent("Type", createTypePanel())
        addComponent(EntityResourceBundle.title("EntityPropertiesPanel.className"), classNameField)
        addComponent(EntityResourceBundle.title("JpaConverterEditorDialog.entityType"), entityTypeField)
        // The private plus operator below stores the label/component pair in the map. Each of
        // these lines therefore registers a row for one mode, and the returned map is discarded.
        jpaConverterComponents + addComponent(EntityResourceBundle.title("JpaConverterEditorDialog.dbType"), jpaDbTypeField)
        hibernateComponents + addComponent(EntityResourceBundle.title("JpaConverterEditorDialog.dbType"), dbTypeField)
        hibernateComponents + addComponent(EntityResourceBundle.title("CustomTypeEditorDialog.parametrized"), parametrized)

        jpaConverterComponents + addComponent(EntityResourceBundle.title("JpaConverterEditorDialog.autoApply"), autoApplyCheckBox)

        // With switching disallowed, the label and radio panel are hidden and disabled, so the
        // mode set in beforeShow stays fixed.
        if (!allowChangeType) {
            typePair.first.isVisible = false
            typePair.second.isEnabled = false
            typePair.second.isVisible = false
        }
    }

    override fun setupComponents() {
        super.setupComponents()
        addLanguageSelectIfNeeded()
    }

    override fun createResult(): AbstractCustomTypeCreationInfo? {
        val entityType = entityTypeCodeFragment.type
        // A primitive is stored under its boxed name, so int becomes java.lang.Integer; any other
        // type uses its canonical text, e.g. java.util.List<java.lang.String>.
        val entityTypeFqn = (entityType as? PsiPrimitiveType)?.boxedTypeName ?: entityType.canonicalText
        return if (!isJpaConverter) {
            // Hibernate types are always created as BASIC. The selected SqlType and the
            // parametrized flag are used only in this branch.
            CustomTypeCreationInfo(classNameField.text, entityTypeFqn, selectedDirectory, parametrized.isSelected,
                    CustomTypeCreationInfo.HibernateCustomTypeType.BASIC, dbTypeField.selectedItem as CustomTypeCreationInfo.SqlType,
                    generationLanguage)
        } else {
            // Converter mode takes the database type typed into jpaDbTypeField, read back through
            // dbTypeCodeFragment, together with the auto-apply flag.
            JpaConverterCreationInfo(classNameField.text, dbTypeCodeFragment.type.canonicalText, entityTypeFqn,
                    selectedDirectory, autoApplyCheckBox.isSelected, generationLanguage)
        }
    }

    override fun getPackageRecentKey(): String {
        return RECENT_KEY
    }

    override fun getClassNameErrorMessage(): String {
        return EntityResourceBundle.message("Validation.converterExists", "Hibernate Custom Type")
    }

    private fun createTypePanel(): StudioMigPanel {
        val typeField = StudioMigPanel()
        val group = ButtonGroup()
        // Only SELECTED events act. The DESELECTED event that ButtonGroup fires on the other
        // button is ignored, so each switch runs switchMode once.
        converterButton.addItemListener {
            if (it.stateChange == ItemEvent.SELECTED) {
                isJpaConverter = true
                switchMode()
            }
        }
        customTypeButton.addItemListener {
            if (it.stateChange == ItemEvent.SELECTED) {
                isJpaConverter = false
                switchMode()
            }
        }
        typeField.add(converterButton)
        typeField.add(customTypeButton)
        group.add(converterButton)
        group.add(customTypeButton)
        return typeField
    }

    /**
     * Rows in each map are shown or hidden as whole label/component pairs, keeping the two modes'
     * rows mutually exclusive.
     */
    private fun switchMode() {
        jpaConverterComponents.forEach {
            it.key.isVisible = isJpaConverter
            it.value.isVisible = isJpaConverter
        }

        hibernateComponents.forEach {
            it.key.isVisible = !isJpaConverter
            it.value.isVisible = !isJpaConverter
        }

    }

    override fun doValidateAll(): MutableList<ValidationInfo> {
        val validationInfos = super.doValidateAll().toMutableList()
        try {
            // Reading type throws NoTypeException when the text is not a valid type, and that is
            // turned into an error on the field.
            entityTypeCodeFragment.type
        } catch (e: PsiTypeCodeFragment.NoTypeException) {
            validationInfos.add(ValidationInfo(MainResourceBundle.message("Validation.cuba.notValidType"), entityTypeField))
        }
        // The database type is checked only in converter mode, since its field is hidden for
        // Hibernate types.
        if (isJpaConverter) {
            try {
                dbTypeCodeFragment.type
            } catch (e: PsiTypeCodeFragment.NoTypeException) {
                validationInfos.add(ValidationInfo(MainResourceBundle.message("Validation.cuba.notValidType"), jpaDbTypeField))
            }
        }
        return validationInfos
    }

    /**
     * Mutates the receiver in place and returns it, unlike the standard Map.plus, which builds a
     * new map.
     */
    private operator fun <K, V> MutableMap<K, V>.plus(pair: Pair<K, V>): Map<K, V> {
        this[pair.first] = pair.second
        return this
    }

    override fun getHelpId() = JpaHelpConstants.PluginDoc.hibernateTypesAndJpaConverters

    /**
     * Only source roots in modules that can hold the class are offered as targets: JPA modules for a
     * converter, Hibernate modules for a custom type.
     */
    override fun checkModuleForSourceRoot(): Predicate<Module> {
        // isJpaConverter is read each time the predicate is tested, so switching the mode changes
        // which modules qualify.
        return Predicate{ if (isJpaConverter) HProjectUtils.isJpaProject(project, it) else HProjectUtils.isHibernateProject(project, it) }
    }
}
