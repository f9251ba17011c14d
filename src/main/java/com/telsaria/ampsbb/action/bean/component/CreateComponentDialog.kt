/*
 * Builds the modal dialog that creates a Spring service, component or other bean class and returns
 * the created PsiClass. Each user choice lives in a GraphProperty or a field widget: the interface
 * name, bean name, scope, profiles, transactional flag, bean type and depends-on beans. Listeners
 * keep the class name and bean name in step with what is typed. The bean-type property drives
 * which rows are visible. On OK, createResult gathers these values into a ComponentModel, and
 * SpringComponentCreator then writes the class. The bean list for the depends-on field starts from
 * this module's beans and is replaced once a background search finishes.
 */
package com.telsaria.ampsbb.action.bean.component

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.util.nonBlocking
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.palette.ColoredDocumentedListClassRenderer
import com.telsaria.ampsbb.service.ProfileService
import com.telsaria.ampsbb.service.SpringComponentService
import com.telsaria.ampsbb.ui.BeanFieldWithCompletionProvider
import com.telsaria.ampsbb.ui.BrowseStringFieldWithCompletionProvider
import com.telsaria.ampsbb.util.visibleIf
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TitledSeparator
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.BottomGap
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bind
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import javax.swing.JComponent
import javax.swing.JList

class CreateComponentDialog(
    project: Project,
    private val targetDirectory: PsiDirectory,
    title: String = SpringBundle.message("new.service.or.component"),
    selectedBeanType: SpringBeanType = SpringBeanType.SERVICE,
    private val availableBeanTypes: Collection<SpringBeanType> = SpringBeanType.ALL_EXCLUDE_CONFIGURATION
) : ClassAndPackageCreationDialog<PsiClass>(project, targetDirectory, title) {

    /**
     * One graph owns every observable property below, so bindings and visibleIf predicates can
     * react to changes in them.
     */
    private val graph = PropertyGraph()
    private val module: Module? = targetDirectory.module
    private val interfaceName: GraphProperty<String>
    /**
     * Both lateinit fields are assigned only while the panel is built inside init(). Validation,
     * createModel and listeners run after that, so they may read them.
     */
    private lateinit var interfaceField: InterfaceTextField
    private lateinit var autowireByInterfaceCheckBox: JBCheckBox
    private val beanName: GraphProperty<String>
    private val scope: GraphProperty<ScopeType>
    private val profilesField: BrowseStringFieldWithCompletionProvider
    private val isTransactional: GraphProperty<Boolean>
    private val springBeanType: GraphProperty<SpringBeanType>
    /**
     * Holds the depends-on candidates. createDependsBeansField fills it synchronously, and the
     * background task in the constructor replaces it later.
     */
    var dependencies: List<PsiClass> = emptyList()
    private val dependsBeansField: BeanFieldWithCompletionProvider

    /**
     * Every field the panel embeds is created before init(), because init() builds the center
     * panel through createCenterPanel. The beanName default is computed lazily from className on
     * first read.
     */
    init {
        this.interfaceName = graph.lazyProperty { "" }
        this.beanName = graph.lazyProperty { StringUtil.decapitalize(className) }
        this.scope = graph.lazyProperty { ScopeType.SINGLETON }
        this.profilesField = createProfilesField()
        this.isTransactional = graph.lazyProperty { false }
        this.springBeanType = graph.lazyProperty { selectedBeanType }
        this.dependsBeansField = createDependsBeansField()
        setSize(JBUI.scale(600), -1)
        init()

        // Searches the module plus its dependencies and libraries, which is wider than the
        // module-only scope used at construction. The search runs off the UI thread.
        // coalesceBy(this) groups submissions from this dialog, and ModalityState.any() lets the
        // result reach the field while the modal dialog is open. A null module leaves the list
        // empty.
        nonBlocking {
            dependencies = if (module != null) {
                val searchScope = module.getModuleWithDependenciesAndLibrariesScope(false)
                val componentService = SpringComponentService.getInstance(project)
                componentService.availableComponents(module, searchScope).mapNotNull { it.psiClass }
            } else {
                emptyList()
            }
        }
            .coalesceBy(this)
            .finishOnUiThread(ModalityState.any()) { dependsBeansField.updateVariants(dependencies) }
            .submit(AppExecutorUtil.getAppExecutorService())
    }

    /**
     * Offers the profiles that ProfileService collects for the module as completion variants, or
     * none when the directory has no module.
     */
    private fun createProfilesField(): BrowseStringFieldWithCompletionProvider {
        val profiles = module?.let { ProfileService.getInstance(project).collectProfiles(it) } ?: emptyList()
        return BrowseStringFieldWithCompletionProvider(
            project,
            SpringBundle.message("component.choose.profile"),
            profiles.toMutableList()
        )
    }

    /**
     * Seeds the field with beans found in the module scope only, limited by the value 15 passed to
     * collectProjectBeans. The constructor's background task widens this list later.
     */
    private fun createDependsBeansField(): BeanFieldWithCompletionProvider {
        dependencies = if (module != null) {
            val componentService = SpringComponentService.getInstance(project)
            val searchScope = module.getModuleScope(false)
            componentService.collectProjectBeans(searchScope, 15)
        } else {
            emptyList()
        }
        return BeanFieldWithCompletionProvider(
            project,
            SpringBundle.message("component.choose.bean"),
            dependencies,
            module = module
        )
    }

    private fun createDialogPanel() = panel {
        createInterfacePanel(this)
        createClassPanel(this)
        createAdvancedPanel(this)
    }

    /**
     * Builds two rows, which are hidden when the bean type is CONFIGURATION: the
     * autowire-by-interface checkbox, and the interface field that is enabled only while that
     * checkbox is ticked.
     */
    private fun createInterfacePanel(panel: Panel) {
        lateinit var autowireCheckBox: Cell<JBCheckBox>
        panel.row {
            val customGaps = UnscaledGaps(0, 0, JBUI.scale(6), 0)
            autowireCheckBox =
                checkBox(SpringBundle.message("component.autowire.interface")).customize(customGaps)
            cell(TitledSeparator())
                .align(AlignX.FILL)
                .customize(customGaps)
            autowireByInterfaceCheckBox = autowireCheckBox.component
            // Prefill an empty interface name with the class name
            autowireByInterfaceCheckBox.addActionListener {
                val interfaceTextField = interfaceField.editorTextField
                if (interfaceTextField.text.isBlank()) {
                    if (classNameField.text.isNotBlank()) {
                        interfaceTextField.text = classNameField.text
                    }
                }
            }
        }.visibleIf(springBeanType) { springBeanType.get() != SpringBeanType.CONFIGURATION }


        panel.row {
            label(SpringBundle.title("component.bean.interface"))
            interfaceField =
                InterfaceTextField(project, targetDirectory, interfaceName, NEW_SERVICE, module)
            cell(interfaceField)
                .enabledIf(autowireCheckBox.selected)
                .align(AlignX.FILL)
            // Derives the implementation class from the interface. Typing "Foo" sets the class
            // name to generateUniqueName(packageName, "FooImpl") and the bean name to its
            // decapitalized form, for example "fooImpl". Clearing the interface clears both.
            interfaceField.editorTextField.addDocumentListener(object : DocumentListener {
                override fun documentChanged(event: DocumentEvent) {
                    val interfaceNameText = event.document.text
                    val uniqueName = if (interfaceNameText.isEmpty()) {
                        ""
                    } else {
                        generateUniqueName(packageName, "${interfaceNameText}Impl")
                    }
                    classNameField.text = uniqueName
                    beanName.set(StringUtil.decapitalize(uniqueName))
                }
            })
        }
            .bottomGap(BottomGap.NONE)
            .visibleIf(springBeanType) { springBeanType.get() != SpringBeanType.CONFIGURATION }

    }

    /**
     * Lays out the class group. The type radio row appears only when more than one bean type is
     * available.
     */
    private fun createClassPanel(panel: Panel) {
        panel.group(EntityResourceBundle.message("class"), false) {
            if (availableBeanTypes.size > 1) {
                createTypeField(this)
            }

            row(SpringBundle.title("class.name")) {
                cell(classNameField).applyToComponent {
                    // Every Swing document event recomputes the bean name from the whole
                    // class-name text, so "OrderService" becomes "orderService". This also fires
                    // when the interface listener rewrites the class name.
                    document.addDocumentListener(object : javax.swing.event.DocumentListener {
                        override fun changedUpdate(e: javax.swing.event.DocumentEvent) {
                            beanName.set(StringUtil.decapitalize(text))
                        }

                        override fun insertUpdate(e: javax.swing.event.DocumentEvent) {
                            beanName.set(StringUtil.decapitalize(text))
                        }

                        override fun removeUpdate(e: javax.swing.event.DocumentEvent) {
                            beanName.set(StringUtil.decapitalize(text))
                        }
                    })
                }
                    .align(AlignX.FILL)
            }

            row(EntityResourceBundle.title("source.root")) {
                cell(sourceRootField)
                    .align(AlignX.FILL)
            }
            row(SpringBundle.title("package")) {
                cell(targetPackageField)
                    .align(AlignX.FILL)
            }
            if (languageRadioButtonPanel.shouldBeAdded()) {
                row(MainResourceBundle.message("elementCreationDialog.scaffoldingLanguage")) {
                    cell(languageRadioButtonPanel)
                        .align(AlignX.FILL)
                }
            }
            row(SpringBundle.title("profile")) {
                cell(profilesField).align(AlignX.FILL)
            }.bottomGap(BottomGap.NONE)
            createComment(this)

        }.apply {
            topGap(TopGap.NONE)
            bottomGap(BottomGap.NONE)
        }
    }

    /**
     * Adds one radio button per available type. The group is bound to springBeanType, so the
     * initial selection mirrors the constructor argument.
     */
    private fun createTypeField(panel: Panel) {
        panel.buttonsGroup {
            row(SpringBundle.title("component.spring.bean.type")) {
                availableBeanTypes.forEach { value ->
                    radioButton(value.title, value).applyToComponent {
                        // Item events fire on both selection and deselection, so the type is set
                        // only from the button that became selected. The interface's default name
                        // is then recomputed from the current type: "NewService" for SERVICE,
                        // "NewComponent" otherwise.
                        addItemListener {
                            if ((it.item as JBRadioButton).isSelected) {
                                springBeanType.set(value)
                            }
                            interfaceField.defaultName = if (isService) NEW_SERVICE else NEW_COMPONENT
                        }
                    }
                }
            }
        }.bind(
            { springBeanType.get() },
            { springBeanType.set(it) }
        )
    }

    /**
     * The advanced group is hidden entirely for CONFIGURATION. Inside it, the transactional
     * checkbox shows only for SERVICE, while scope and depends-on show for every non-configuration
     * type.
     */
    private fun createAdvancedPanel(panel: Panel) {
        panel.collapsibleGroup(SpringBundle.message("advanced"), false) {
            val scale = JBUI.scale(6)
            val leftGap = UnscaledGaps(scale, JBUI.scale(3), JBUI.scale(6), 0)
            row(SpringBundle.title("component.bean.name")) {
                // Bound to beanName, so edits made here and the automatic updates from the name
                // listeners write the same property.
                textField()
                    .bindText(beanName)
                    .customize(leftGap)
                    .align(AlignX.FILL)
            }
            row(SpringBundle.title("scope")) {
                comboBox(listOf(ScopeType.SINGLETON, ScopeType.PROTOTYPE, ScopeType.SESSION, ScopeType.REQUEST), ScopeRenderer())
                    .bindItem(scope)
                    .customize(leftGap)
                    .align(AlignX.FILL)
            }.visibleIf(springBeanType) { springBeanType.get() != SpringBeanType.CONFIGURATION }
            row(SpringBundle.title("component.depends.on")) {
                cell(dependsBeansField).align(AlignX.FILL)
            }
                .bottomGap(BottomGap.NONE)
                .visibleIf(springBeanType) { springBeanType.get() != SpringBeanType.CONFIGURATION }
            createComment(this).visibleIf(springBeanType) { springBeanType.get() != SpringBeanType.CONFIGURATION }
            row(SpringBundle.title("transactional")) {
                checkBox(" ").customize(leftGap).bindSelected(isTransactional)
            }.visibleIf(springBeanType) { springBeanType.get() == SpringBeanType.SERVICE }
        }.apply {
            // Expanding or collapsing the group changes the content height, so the dialog is
            // resized to match.
            addExpandedListener { updateSizeDialog() }
            topGap(TopGap.NONE)
        }.visibleIf(springBeanType) { springBeanType.get() != SpringBeanType.CONFIGURATION }
    }

    /**
     * Returns the row, so callers can attach their own visibility rule. The label is disabled to
     * draw it as muted hint text.
     */
    private fun createComment(panel: Panel) =
        panel
            .row("") {
                cell(JBLabel(SpringBundle.message("component.browse.text.field.comment"), UIUtil.ComponentStyle.SMALL).apply { isEnabled = false })
                    .customize(UnscaledGaps(0, JBUI.scale(3), 0, 0))
            }

    /**
     * Adds one error to the base checks only when autowiring by interface is ticked and the
     * interface name does not resolve to a class. An unresolved name with the box unticked passes.
     */
    override fun doValidateAll(): List<ValidationInfo> {
        val validationList: MutableList<ValidationInfo> = super.doValidateAll().toMutableList()
        val autowiredClass = interfaceField.resolvePsiClass()
        if (autowiredClass == null) {
            if (autowireByInterfaceCheckBox.isSelected) {
                val errorInterfaceMsg = SpringBundle.message("interface.class.not.exists")
                validationList.add(ValidationInfo(errorInterfaceMsg, interfaceField.editorTextField))
            }
        }
        return validationList
    }

    override fun continuousValidation(): Boolean = true

    override fun getPreferredFocusedComponent(): JComponent = classNameField

    override fun setupTopPanel() {}

    override fun getPackageRecentKey() = RECENT_KEY

    /**
     * Words the duplicate-class message as a service class for SERVICE and as a component class
     * for every other type.
     */
    override fun getClassNameErrorMessage(): String {
        val typeClass = if (isService) {
            SpringBundle.message("expose.dialog.service.class")
        } else {
            SpringBundle.message("expose.dialog.component.class")
        }
        return SpringBundle.message("configuration.already.exists.error", typeClass)
    }

    override fun getConfigurableName() = "JPA"

    /**
     * Runs after the dialog is accepted. The model is read from the current widget state at that
     * moment.
     */
    override fun createResult(): PsiClass {
        val model = createModel()
        return SpringComponentCreator.createClass(project, model)
    }

    /**
     * For CONFIGURATION, takeIf yields null and the fallbacks apply: scope becomes SINGLETON, no
     * depends-on beans, transactional false and no interface. For example, a CONFIGURATION with
     * PROTOTYPE still selected in the hidden combo produces SINGLETON. Profiles, bean name and
     * language are taken for every type.
     */
    fun createModel(): ComponentModel {
        val isNotConfiguration = springBeanType.get() != SpringBeanType.CONFIGURATION
        return ComponentModel(
            className,
            packageName,
            selectedDirectory,
            beanName.get(),
            scope.get().takeIf { isNotConfiguration } ?: ScopeType.SINGLETON,
            profilesField.selectedItems,
            dependsBeansField.getSelectedItems().takeIf { isNotConfiguration } ?: emptyList(),
            isTransactional.get().takeIf { isNotConfiguration } ?: false,
            generationLanguage.language,
            getInterfaceClass().takeIf { isNotConfiguration },
            springBeanType.get()
        )
    }

    /**
     * Returns null when autowiring is off, even if the interface field still holds text. Otherwise
     * it returns the resolved class, which may also be null.
     */
    private fun getInterfaceClass() =
        if (!autowireByInterfaceCheckBox.isSelected) {
            null
        } else {
            interfaceField.resolvePsiClass()
        }

    private val isService: Boolean
        get() = springBeanType.get() == SpringBeanType.SERVICE

    /**
     * setupComponents runs first because the panel places base-class widgets such as
     * classNameField, sourceRootField and targetPackageField.
     */
    override fun createCenterPanel(): JComponent {
        setupComponents()
        return createDialogPanel()
    }

    private inner class ScopeRenderer : ColoredDocumentedListClassRenderer<ScopeType>(project) {
        override fun customizeCellRenderer(
            list: JList<out ScopeType>,
            value: ScopeType?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            // Draws the scope's text and appends a grayed " default" marker only for SINGLETON. A
            // null entry draws nothing.
            if (value == null) return
            append(value.text)
            if (value == ScopeType.SINGLETON) {
                append(" default", SimpleTextAttributes.GRAYED_ATTRIBUTES)
            }
        }
    }

    companion object {
        private const val RECENT_KEY = "CreateComponentDialog.RecentKey"
        private const val NEW_SERVICE = "NewService"
        private const val NEW_COMPONENT = "NewComponent"

        /**
         * Restricts the available types to ONLY_SERVICE with SERVICE preselected. If that
         * collection holds a single type, the type radio row is not shown.
         */
        fun serviceOnly(project: Project, dir: PsiDirectory): CreateComponentDialog =
            CreateComponentDialog(project, dir, "New Service", SpringBeanType.SERVICE, SpringBeanType.ONLY_SERVICE)
    }
}
