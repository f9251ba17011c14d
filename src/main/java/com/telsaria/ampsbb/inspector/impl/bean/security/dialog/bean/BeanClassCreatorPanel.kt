/*
 * Builds a form for choosing how a bean of a given type is supplied: autowire an existing bean,
 * generate a new class, or configure an existing implementing class. A radio group picks the
 * creation type, and each of the three sub-panels is registered in a visibility group so only the
 * matching one is shown. Form values are lazy properties of one PropertyGraph bound to the fields,
 * and validateAll and createModel both branch on the selected type and read only that type's
 * values. Candidate beans load in a background read action started at construction and reach the
 * autowire combo later on the UI thread.
 */
package com.telsaria.ampsbb.inspector.impl.bean.security.dialog.bean

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampintellij.ui.StudioMigPanel
import com.telsaria.ampintellij.ui.component.SPackageNameReferenceEditorCombo
import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampintellij.util.SourcesUtils
import com.telsaria.ampintellij.util.capitalize
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.ui.SourceLanguageRadioButtonPanel
import com.telsaria.ampjpb.ui.SourceLanguageRadioButtonPanelFactory
import com.telsaria.ampjpb.ui.SourceRootComboBox
import com.telsaria.ampjpb.flyway.ui.RadioButtonPanel
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.msg.SpringSecurityBundle
import com.telsaria.ampsbb.palette.DocumentedBeanInfoRenderer
import com.telsaria.ampsbb.palette.DocumentedListClassRenderer
import com.telsaria.ampsbb.service.BeanInfo
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.util.MigUtil
import com.telsaria.ampsbb.util.bind
import com.telsaria.ampsbb.util.mandatoryComboBox
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiModifier
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.psi.util.PsiTypesUtil
import com.intellij.ui.CollectionComboBoxModel
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.concurrency.AppExecutorUtil
import java.awt.event.ItemEvent
import javax.swing.JComponent
import net.miginfocom.layout.LC

class BeanClassCreatorPanel(
        val module: Module,
        private val newClassName: String?,
        private val typeFqn: String,
        private val defaultPackage: String? = null
) : StudioMigPanel(LC().insets("0px").wrapAfter(2).hideMode(3)) {


    private enum class CreationType {
        Autowire,
        NewBean,
        ConfigureExists,
    }

    val project = module.project

    /**
     * Keeps the simple name of the raw type, e.g. "java.util.List<com.acme.Foo>" becomes
     * "java.util.List" and then "List".
     */
    private val typeName = typeFqn.substringBefore("<").substringAfterLast(".")
    private val instancePsiType = typeFqn.toPsiType(module)
    /**
     * Null when the type does not resolve to a class; instanceClasses then falls back to the
     * registry lookup.
     */
    private val instancePsiClass = PsiTypesUtil.getPsiClass(instancePsiType)

    private val beanSearch by lazy {
        BeanSearch.getInstance(project)
    }


    /**
     * Although lazy, this is first read while existBeanInstancePanel is built, so the inheritor
     * search runs during construction.
     */
    private val psiVariantsClasses by lazy { instanceClasses() }

    private val beanService by lazy { BeanSearch.getInstance(project) }

    /**
     * One list per creation type, filled by visibleAt in init and read by updateVisibilityGroups.
     */
    private val visibilityGroups = CreationType.values().associateWith { mutableListOf<JComponent>() }

    // Registers the component to be shown only when the given creation type is selected
    private fun <T : JComponent> T.visibleAt(migrationType: CreationType): T {
        visibilityGroups.getValue(migrationType).add(this)
        return this
    }

    private val graph = PropertyGraph()

    /**
     * Uses defaultPackage if given, otherwise the package of the first Spring Boot application
     * class in the module, e.g. "com.acme.App" gives "com.acme".
     */
    private val packageName = graph.lazyProperty {
        defaultPackage ?: beanService.querySpringBootApplications(module.moduleScope)
                .firstOrNull()?.qualifiedName?.substringBeforeLast(".") ?: ""
    }

    /**
     * Reads packageName first, so the package is resolved before the name. With no preset name and
     * typeName "AuthProvider", it proposes "NewAuthProvider", or a numbered variant if that class
     * exists.
     */
    private val className = graph.lazyProperty {
        val presetElementName = this.newClassName?.let { it.capitalize() } ?: "New" + typeName.capitalize()
        val qualifiedName: String = packageName.get()

        return@lazyProperty generateUniqueName(qualifiedName, presetElementName)
    }

    private val language = graph.lazyProperty {
        if (HProjectUtils.isKotlinSupport(project)) SourceLanguage.KOTLIN else SourceLanguage.JAVA
    }

    private val markAsBean = graph.lazyProperty { true }

    /**
     * Typed Any because items are PsiClass values from the inheritor search or registry entries
     * from the fallback.
     */
    private val beanInstanceClass = graph.lazyProperty<Any?> {
        psiVariantsClasses.firstOrNull()
    }

    /**
     * Stays null until the background bean search in init finishes.
     */
    private val beanVariant = graph.lazyProperty<BeanInfo?> { null }

    /**
     * The else branch supplies the label for ConfigureExists.
     */
    private val creationTypeField = RadioButtonPanel(radioButtonItems()) {
        when (it) {
            CreationType.Autowire -> SpringSecurityBundle.message("security.wizard.create.bean.autowire-bean")
            CreationType.NewBean -> SpringSecurityBundle.message("security.wizard.create.bean.new-bean")
            else -> SpringSecurityBundle.message("security.wizard.create.bean.configure-existing")
        }
    }

    /**
     * Offers every suitable source root that maps to a PSI directory and preselects the first
     * root.
     */
    private val destinationFolderCombo: SourceRootComboBox by lazy {
        SourceRootComboBox(project).apply {
            val sourceRoots = SourcesUtils.getSuitableDestinationSourceRoots(project)
            val directories = sourceRoots.mapNotNull { it.toPsiDir(project) }
            val selectedDir = sourceRoots.firstOrNull()?.toPsiDir(project)
            setModel(directories, selectedDir)
        }
    }

    private val languagePanel: SourceLanguageRadioButtonPanel by lazy {
        SourceLanguageRadioButtonPanelFactory.getRadioButtonPanel(project).apply {
            selectedItem = language.get()
        }
    }

    private val newClassPanel = panel {
        row(SpringSecurityBundle.title("security.wizard.create.bean.class-name")) {
            textField()
                    .bindText(className)
                    .validationOnApply {
                        // Checked only on apply: the class name combined with the current package
                        // must not already exist in project sources.
                        if (!nameIsAvailable(packageName.get(), it.text)) {
                            error("Class ${packageName.get()}.${it.text} already exists")
                        } else {
                            null
                        }
                    }
                    .align(AlignX.FILL)
        }
        row(SpringSecurityBundle.title("security.wizard.create.bean.package")) {
            // The editor starts from packageName.get() and is bound two-way, so editing the
            // package also changes what the class-name check uses.
            cell(SPackageNameReferenceEditorCombo(packageName.get(), project,
                    "com.telsaria.ampsbb.bean.controller.CreateSpringControllerDialog.package", "Package Name")
                    .bind(packageName))
                    .validationOnApply {
                        if (!nameIsAvailable(it.text, className.get())) {
                            error("Class ${it.text}.${className.get()} already exists")
                        } else {
                            null
                        }
                    }
                    .align(AlignX.FILL)
        }
        row(SpringSecurityBundle.title("security.wizard.create.bean.directory")) {
            cell(destinationFolderCombo)
        }
        // When this row is absent, createModel falls back to Java through the null selection.
        if (languagePanel.shouldBeAdded()) {
            row(MainResourceBundle.message("elementCreationDialog.scaffoldingLanguage")) {
                cell(languagePanel)
                        .onApply {
                            // createModel reads languagePanel.selectedItem directly, so this write
                            // to language only keeps the property in step.
                            val newSelectedLanguage = languagePanel.selectedItem ?: SourceLanguage.JAVA
                            language.set(newSelectedLanguage)
                            languagePanel.postProcess()
                        }
                        .align(AlignX.FILL)
            }
        }

    }

    private val existBeanInstancePanel = panel {
        row {
            checkBox(SpringSecurityBundle.message("security.wizard.create.bean.mark-with-bean"))
                    .bindSelected(markAsBean)
        }
        row(SpringSecurityBundle.title("security.wizard.create.bean.class")) {
            // Items come from psiVariantsClasses, so they can be PsiClass or registry entries,
            // matching createModel's branches.
            comboBox(CollectionComboBoxModel(psiVariantsClasses), DocumentedListClassRenderer(project))
                    .bindItem(beanInstanceClass)
                    .mandatoryComboBox()
                    .align(AlignX.FILL)
        }
    }

    /**
     * Starts empty and is filled once by the background load in init.
     */
    private val beanVariantsModel = CollectionComboBoxModel(mutableListOf<BeanInfo>())

    private val autowireBeanPanel = panel {
        row(SpringSecurityBundle.title("security.wizard.create.bean.bean-name")) {
            comboBox(beanVariantsModel, DocumentedBeanInfoRenderer(project))
                    .bindItem(beanVariant)
                    .mandatoryComboBox()
                    .align(AlignX.FILL)
        }
    }

    init {
        // Runs the bean search off the UI thread; ModalityState.any lets the result land even
        // while a modal dialog is open. The first match is preselected and at most 20 are listed.
        ReadAction.nonBlocking<Sequence<BeanInfo>> {
            beanVariants()
        }.finishOnUiThread(ModalityState.any()) {
            beanVariant.set(it.firstOrNull())
            beanVariantsModel.add(it.take(20).toList())
        }.submit(AppExecutorUtil.getAppExecutorService())

        // New bean is the default; every later radio change reshows the matching panel.
        creationTypeField.selectedItem = CreationType.NewBean
        creationTypeField.addSelectionChangedListener(object : RadioButtonPanel.SelectionChangedListener {
            override fun selectionChanged(itemEvent: ItemEvent, selectedValue: Any?) {
                updateVisibilityGroups()
            }
        })

        // The radio group comes first, then the three panels, each tagged with the creation type
        // that shows it.
        add(creationTypeField, MigUtil.TwoColumnsGrid.fillRowConstraints)
        add(newClassPanel.visibleAt(CreationType.NewBean), MigUtil.TwoColumnsGrid.fillRowConstraints)
        add(existBeanInstancePanel.visibleAt(CreationType.ConfigureExists), MigUtil.TwoColumnsGrid.fillRowConstraints)
        add(autowireBeanPanel.visibleAt(CreationType.Autowire), MigUtil.TwoColumnsGrid.fillRowConstraints)
        // Needed once here so only the default NewBean panel is visible before any selection
        // change.
        updateVisibilityGroups()
    }

    private fun instanceClasses(): List<Any> {
        val instancePsiClass = this@BeanClassCreatorPanel.instancePsiClass
        return if (instancePsiClass != null) {
            // Deep search over the module and its libraries. Results are deduplicated, sorted by
            // name, and kept only if public, concrete and assignable to the full, possibly
            // generic, instance type.
            val query = ClassInheritorsSearch.search(instancePsiClass, module.moduleWithLibrariesScope, true)

            query.distinct()
                    .sortedBy { it.name }
                    .filterNot { it.hasModifierProperty(PsiModifier.ABSTRACT) }
                    .filter { it.hasModifierProperty(PsiModifier.PUBLIC) }
                    .filter { instancePsiType.isAssignableFrom(PsiTypesUtil.getClassType(it)) }
        } else {
            SecurityBeansRegistry.getFqnInheritors(project, typeFqn)
        }
    }

    /**
     * Beans without a resolvable class are dropped by the false default.
     */
    private fun beanVariants(): Sequence<BeanInfo> = beanSearch
            .queryAllBeans(module.moduleWithLibrariesScope)
            .asSequence()
            .filter { beanInfo ->
                beanInfo.beanClass
                        ?.let { PsiTypesUtil.getClassType(it) }
                        ?.let { instancePsiType.isAssignableFrom(it) }
                        ?: false
            }

    private fun updateVisibilityGroups() {
        for ((dbType, components) in visibilityGroups) {
            for (component in components) {
                // A component is shown only when its group's key equals the current selection, so
                // exactly one sub-panel is visible.
                component.isVisible = dbType == creationTypeField.selectedItem
            }
        }
    }

    fun validateAll(): List<ValidationInfo> {
        // The selection is set in init, so it is not null here; only the visible sub-panel is
        // validated.
        return when (creationTypeField.selectedItem!!) {
            CreationType.Autowire -> autowireBeanPanel.validateAll()
            CreationType.NewBean -> newClassPanel.validateAll()
            CreationType.ConfigureExists -> existBeanInstancePanel.validateAll()
        }
    }


    fun createModel(): BeanCreatorModel {
        return when (creationTypeField.selectedItem!!) {
            CreationType.Autowire -> {
                // Throws if no bean variant is set, for example when the search found no matching
                // beans.
                BeanCreatorModel.Autowire(beanVariant.get()!!)
            }
            CreationType.NewBean -> {
                // Uses the language panel's selection directly, defaulting to Java when nothing is
                // selected.
                BeanCreatorModel.NewBean(packageName.get(), className.get(), typeFqn,
                        destinationFolderCombo.selectedDirectory, languagePanel.selectedItem ?: SourceLanguage.JAVA)
            }
            CreationType.ConfigureExists -> {
                val bean = beanInstanceClass.get()
                // Registry results arrive as Fqn, search results as PsiClass; anything else is
                // rejected.
                when (bean) {
                    is PsiClass -> BeanCreatorModel.ConfigureExists(bean, markAsBean.get())
                    is Fqn -> BeanCreatorModel.ConfigureExists(bean, markAsBean.get())
                    else -> throw RuntimeException("Unsupported type for configure exists bean: ${bean!!.javaClass.name}")
                }
            }
        }
    }


    /**
     * Appends an increasing counter until the name is free, e.g. if "Foo" and "Foo1" exist it
     * returns "Foo2".
     */
    private fun generateUniqueName(packageFqn: String, presetElementName: String): String {
        if (nameIsAvailable(packageFqn, presetElementName)) {
            return presetElementName
        }
        var count = 1
        var newName = presetElementName + count++
        while (!nameIsAvailable(packageFqn, newName)) {
            newName = presetElementName + count++
        }
        return newName
    }

    /**
     * Looks only in project scope, so same-named classes in libraries do not count as taken.
     */
    private fun nameIsAvailable(packageFqn: String, elementName: String): Boolean {
        val javaPsiFacade = JavaPsiFacade.getInstance(project)
        return slowOrNonBlocking(Computable {
            javaPsiFacade.findClass(StringUtil.getQualifiedName(packageFqn, elementName),
                    GlobalSearchScope.projectScope(project)) == null
        })
    }

    /**
     * The order of the enum constants is the order of the radio buttons.
     */
    private fun radioButtonItems(): List<CreationType> {
        return CreationType.values().toList()
    }
}
