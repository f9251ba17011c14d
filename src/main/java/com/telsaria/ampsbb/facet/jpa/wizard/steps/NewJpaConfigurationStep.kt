/*
 * Builds a wizard step where the user picks a datasource, a JPA configuration class, a persistence
 * unit name and the entity and repository scan packages for one module. While the step is
 * constructed, it scans the module's configuration classes for bean methods that return
 * LocalContainerEntityManagerFactoryBean. From them it collects the persistence unit names and
 * datasource qualifiers already in use, which then filter the choices and drive validation. Each
 * field is bound to a PropertyGraph property, and picking a datasource can preselect the JPA class
 * through setJpaConfiguration. On commit the values are copied into the wizard's shared model, a
 * DbMigrationStep may be replaced, and a data source model is built when the combo box supplies
 * none.
 */
package com.telsaria.ampsbb.facet.jpa.wizard.steps

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampjpb.util.sourceRoot
import com.telsaria.ampjpb.util.NamingUtil
import com.telsaria.ampjpb.util.isInTestRoot
import com.telsaria.ampsbb.facet.configurationClassComboBox
import com.telsaria.ampsbb.facet.datasourceComboBox
import com.telsaria.ampsbb.facet.datasource.ConfigurationType
import com.telsaria.ampsbb.facet.datasource.DataAccess
import com.telsaria.ampsbb.facet.datasource.DataSourceModel
import com.telsaria.ampsbb.facet.datasource.DatasourceComboBoxWithAddButton
import com.telsaria.ampsbb.facet.datasource.bind
import com.telsaria.ampsbb.facet.datasource.validationInfo
import com.telsaria.ampsbb.facet.jpa.wizard.BaseJpaConfigurationWizard
import com.telsaria.ampsbb.facet.jpa.wizard.JpaConfigurationView
import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.telsaria.ampsbb.model.spring.security.SecurityReader
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.ConfigurationService
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.structure.configuration.jpa.DataSourceConfiguration
import com.telsaria.ampsbb.type.PsiValueProvider
import com.telsaria.ampsbb.ui.create.clazz.ClassComboBoxWithAddButton
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.ui.create.clazz.StubClassInfo
import com.telsaria.ampsbb.ui.create.clazz.bind
import com.telsaria.ampsbb.ui.create.clazz.validationInfo
import com.telsaria.ampsbb.ui.createPropertySourceField
import com.telsaria.ampsbb.ui.dsl.packageCombo
import com.telsaria.ampsbb.util.mandatory
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.impl.source.PsiClassReferenceType
import com.intellij.ui.TextAccessor
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.layout.selectedValueMatches
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement

import java.awt.Dimension
import java.awt.event.ItemEvent

import javax.swing.JComponent

/**
 * Kotlin runs property initializers in declaration order and then the init block, so fields that
 * others read during construction must stay above their readers.
 */
class NewJpaConfigurationStep(wizard: BaseJpaConfigurationWizard,
                              val project: Project) : EnableJpaWizardStep(wizard) {

    private val graph = PropertyGraph()

    private val beanSearch = BeanSearch.getInstance(project)
    /**
     * Resolved on first use, which already happens during construction inside the
     * localContainerMethods initializer.
     */
    private val configurationService by lazy { ConfigurationService.getInstance(project) }

    private val module: Module = wizard.module
    private val propertySource: PropertySource? = wizard.propertySource

    /**
     * Assigned once in the init block, after every property initializer has run.
     */
    private val panel: DialogPanel

    private val dataSourceClass = graph.lazyProperty<SpringDataSource?> { null }
    /**
     * The lazy initializer delays reading jpaModel until the first get; an eager one would read
     * jpaModel before it is assigned further down.
     */
    private val jpaConfigurationClass = graph.lazyProperty { jpaModel.jpaClassInfo }
    private val persistentUnitName = graph.lazyProperty { jpaModel.persistentUnitName }
    /**
     * Starts as null and is written back to wizard.propertySource in _commit; the chosen source is
     * also forwarded to the view and datasource action by the field's callback.
     */
    private val propertySourceProp = graph.lazyProperty<PropertySource?> { null }

    /**
     * These three are set inside applyToComponent blocks while the panel is built in init; reading
     * them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var dsActionListener: DatasourceComboBoxWithAddButton.CreateClassInfoActionListener
    private lateinit var jpaComboBox: ClassComboBoxWithAddButton.ClassComboBox
    private lateinit var dsComboBox: DatasourceComboBoxWithAddButton.DatasourceComboBox

    private val jpaConfigurationView = JpaConfigurationView(project, false, propertySource, module, false)

    /**
     * Only the first Spring Boot application found in the module scope is used, or null when there
     * is none.
     */
    private val springBootApplication = beanSearch.querySpringBootApplications(module.moduleScope)
            .firstOrNull()

    /**
     * Falls back to an empty string when no application exists; initModel derives both default
     * scan packages from this name.
     */
    private val springBootApplicationName: String = springBootApplication?.qualifiedName ?: ""

    /**
     * The panel's enabledIf checks compare the selected item's className with this same text to
     * disable the unit and package fields.
     */
    private val stubClassInfo: StubClassInfo = StubClassInfo("Autoconfiguration")
    /**
     * Must stay below springBootApplicationName and stubClassInfo, since initModel reads both.
     */
    private val jpaModel: NewJpaConfigurationModel = initModel()

    /**
     * Collects the bean methods of every configuration class in the module that return
     * LocalContainerEntityManagerFactoryBean; methods that cannot be converted to UMethod are
     * dropped.
     */
    private val localContainerMethods = beanSearch
            .queryConfigurations(module.moduleScope)
            .flatMap { configurationService.collectBeans(it) }
            .filter { it.returnType?.canonicalText == "org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean" }
            .mapNotNull { it.toUElement(UMethod::class.java) }

    /**
     * For each factory method, finds its EntityManagerFactoryBuilder parameter, takes the last
     * dataSource or persistenceUnit call found on that builder, and keeps the string form of its
     * first resolved argument. Methods without the parameter, or whose last match is not a method
     * call, add nothing, and toSet removes duplicates.
     */
    private val existingPersistentUnitNames = localContainerMethods
            .mapNotNull { method ->
                val parameter = method.uastParameters.firstOrNull {
                    // Parameters whose type is not a class reference give null here and never
                    // match.
                    val typeText = (it.type as? PsiClassReferenceType)?.canonicalText
                    // Both builder package names are accepted, so either Spring Boot layout is
                    // recognised.
                    typeText == "org.springframework.boot.orm.jpa.EntityManagerFactoryBuilder" ||
                            typeText == "org.springframework.boot.jpa.EntityManagerFactoryBuilder"
                } ?: return@mapNotNull null

                val builderPsiClass = parameter.type as? PsiClassReferenceType ?: return@mapNotNull null

                SecurityReader
                        .getInstance(method)
                        ?.findExpressions(method, arrayOf("dataSource", "persistenceUnit"), builderPsiClass)
                        ?.lastOrNull()
                        ?.javaPsi?.takeIf { it is PsiMethodCallExpression }
                        ?.let { it as PsiMethodCallExpression }
                        ?.argumentList?.expressions?.map { exp -> PsiValueProvider.resolvedValue(exp) }?.firstOrNull()
                        ?.toString()
            }.toSet()

    private val existingDataSourceNames = localContainerMethods
            .mapNotNull { method ->
                val property = method.uastParameters.filter {
                    (it.type as? PsiClassReferenceType)?.canonicalText == "javax.sql.DataSource"
                } .firstOrNull { it.hasAnnotation("org.springframework.beans.factory.annotation.Qualifier") }

                val annotation = property?.getAnnotation("org.springframework.beans.factory.annotation.Qualifier")
                        ?: return@mapNotNull null
                // A null result drops the method from the set.
                AnnotationUtil.getDeclaredStringAttributeValue(annotation, "value")
            }.toSet()

    init {
        panel = panel {
            var title = SpringBundle.message("jpa.configuration.settings")
            // The module name is appended to the group title only in multi-module projects.
            if (!ModuleProvider.getInstance(project).isSingleModuleProject()) {
                title += " (${module.name})"
            }
            createPropertySourceField()
            // createJpaConfigurationField must run before the unit and package fields, because
            // their enabledIf conditions read jpaComboBox.
            group(title) {
                createDataSourceField()
                createJpaConfigurationField()
                createPersistentUnitField()
                createEntitiesScanField()
                createRepositoriesScanField()
            }
            jpaConfigurationView.createGroupComponent(this)
        }
        // Validators are tied to the wizard's disposable, so they are released together with the
        // wizard.
        panel.registerValidators(wizard.disposable)
    }

    private fun Panel.createPropertySourceField() {
        createPropertySourceField(module, propertySourceProp, false, false) { source ->
            // keeps the JPA properties view and the datasource action in sync with the chosen source
            jpaConfigurationView.propertySource = source
            // Relies on dsActionListener having been set by createDataSourceField before this
            // callback fires.
            dsActionListener.propertySource = source
        }
    }

    private fun Panel.createDataSourceField() {
        row(SpringBundle.title("jpa.configuration.datasource")) {
            datasourceComboBox(
                    project, module, propertySourceProp.get()) {
                // Datasources already injected by qualifier into an existing entity manager
                // factory bean are hidden from the list.
                it.name !in existingDataSourceNames
            }.applyToComponent {
                dsActionListener = actionListener
                dsComboBox = datasourceComboBox
                dsComboBox.addItemListener {
                    // Only a real selection, not the deselect event or a null item, triggers
                    // syncing the JPA class combo.
                    if (it.item != null && it.stateChange == ItemEvent.SELECTED) {
                        setJpaConfiguration()
                    }
                }
            }
                .bind(dataSourceClass)
                .validationRequestor { dataSourceClass.afterPropagation(it) }
                .validationOnApply { c ->
                    if (c.selectedItem == null) c.validationInfo(SpringBundle.message("datasource.must.specified")) else null
                }
                .align(AlignX.FILL)
        }
    }

    private fun Panel.createJpaConfigurationField() {
        row(SpringBundle.title("jpa.configuration.bean")) {
            // The boolean argument is true only when the current property source file lies in a
            // test root, and false when there is no property source. The filter offers only
            // classes without a @Bean method returning LocalContainerEntityManagerFactoryBean, the
            // same test isJpaConfiguration applies.
            configurationClassComboBox(
                    project,
                    module,
                    "NewJpaConfiguration",
                    propertySourceProp.get()?.file?.let { it.isInTestRoot() } ?: false
            ) {
                it.methods.none { method ->
                    method.returnType?.canonicalText == "org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean" &&
                            method.hasAnnotation("org.springframework.context.annotation.Bean")
                }
            }.applyToComponent { jpaComboBox = classComboBox }
                .bind(jpaConfigurationClass)
                .validationRequestor { jpaConfigurationClass.afterPropagation(it) }
                .validationOnApply { c ->
                    if (c.selectedItem == null) c.validationInfo(SpringBundle.message("jpa.configuration.must.specified")) else null
                }
                .align(AlignX.FILL)
        }
    }

    private fun Panel.createPersistentUnitField() {
        row(SpringBundle.title("jpa.configuration.persistent.unit")) {
            // Required, and editable only while the selected JPA class is not the
            // Autoconfiguration stub.
            textField()
                    .bindText(persistentUnitName)
                    .enabledIf(jpaComboBox.selectedValueMatches { it?.className != "Autoconfiguration" })
                    .mandatory()
                    .validationRequestor { persistentUnitName.afterPropagation(it) }
                    .validationOnApply { c -> when {
                        // A name already used by an existing persistence unit is rejected, but
                        // never while the stub is selected, since the field is then disabled.
                        c.text in existingPersistentUnitNames
                                && jpaComboBox.selectedItem !is StubClassInfo ->
                            error(SpringBundle.message("datasource.configuration.name.not.available"))
                        else -> null
                }}
                    .align(AlignX.FILL)
        }
    }

    private fun Panel.createEntitiesScanField() {
        row(SpringBundle.title("jpa.configuration.entities.scan")) {
            // Starts from the package the model derived from the Spring Boot application; the
            // recent-entries key keeps history separate from the repositories field.
            packageCombo(
                    project,
                    jpaModel.entityPackageScan,
                    ENTITIES_PACKAGE_RECENT_KEY,
                    "Choose Entities Package")
                    .enabledIf(jpaComboBox.selectedValueMatches { it?.className != "Autoconfiguration" })
                    .align(AlignX.FILL)
                    .applyToComponent { entitiesPackageField = this as TextAccessor }
        }
    }

    private fun Panel.createRepositoriesScanField() {
        row(SpringBundle.title("jpa.configuration.repositories.scan")) {
            packageCombo(
                    project,
                    jpaModel.repositoryPackageScan,
                    REPOSITORIES_PACKAGE_RECENT_KEY,
                    "Choose Repositories Package")
                    .enabledIf(jpaComboBox.selectedValueMatches { it?.className != "Autoconfiguration" })
                    .align(AlignX.FILL)
                    .applyToComponent { repositoriesPackageField = this as TextAccessor }
        }
    }

    /**
     * Captured from the package combos during panel building; _commit reads their text, not the
     * model defaults.
     */
    private lateinit var entitiesPackageField: TextAccessor
    private lateinit var repositoriesPackageField: TextAccessor

    override fun getComponent(): JComponent {
        // Fixes the preferred width at 600 before the panel is handed to the wizard.
        panel.preferredSize = Dimension(600, -1)
        return panel
    }

    override fun _commit(finishChosen: Boolean) {
        // jpaClassInfo has to be assigned before its fqn is read on the next line.
        jpaModel.jpaClassInfo = jpaConfigurationClass.get()
        jpaModel.jpaClassNameFqn = jpaModel.jpaClassInfo?.fqn
        jpaModel.persistentUnitName = persistentUnitName.get()
        jpaModel.entityPackageScan = entitiesPackageField.text
        jpaModel.repositoryPackageScan = repositoriesPackageField.text
        // Stays null when the module has no Spring Boot application.
        jpaModel.sourceRoot = springBootApplication?.let { it.sourceRoot }

        wizard.model.jpaConfigurationModel = jpaModel
        wizard.model.propertiesModel = jpaConfigurationView.getJpaModel()

        wizard.propertySource = propertySourceProp.get()

        // Assumes a datasource is selected, which the datasource field's apply validator requires;
        // the cast fails otherwise.
        val selectedDataSource = (dsComboBox.selectedItem as SpringDataSource)
        val existingStore = selectedDataSource
        // A DbMigrationStep is swapped only when one exists and has no datasource yet; the new
        // step is inserted at index 1 with the selected datasource and its properties prefix.
        val dbStep = wizard .steps
                            .firstOrNull { step -> step is DbMigrationStep }
                            as DbMigrationStep?
        if (dbStep != null && dbStep.selectedDataSource == null) {
            wizard.steps.remove(dbStep)
            wizard.addStep(DbMigrationStep(wizard, existingStore, selectedDataSource.propertiesPrefix), 1)
        }
        // A model supplied by the combo box wins. Otherwise one is built from the existing
        // datasource, named "datasource" when it has no name and typed BEAN when it has a bean
        // method, else PROPERTIES.
        wizard.model.dataSourceModel =
                dsComboBox.dataSourceModel ?: DataSourceModel(
                        selectedDataSource.name ?: "datasource",
                        DataAccess.DATA_JPA,
                        selectedDataSource,
                        if (selectedDataSource.beanMethod == null) ConfigurationType.PROPERTIES else ConfigurationType.BEAN,
                        DataSourceConfiguration.ExistingDataSourceConfiguration(selectedDataSource))

        // Called last so the wizard model is complete before the base step commits.
        super._commit(finishChosen)
    }

    /**
     * Acts only when the selected datasource is new and comes with a real class. If that class
     * already defines an entity manager factory, the JPA selection is cleared. Otherwise the stub
     * is removed and the class is selected, being added first when absent. For example, a new
     * datasource created in an existing config class without such a bean makes that class the JPA
     * configuration.
     */
    private fun setJpaConfiguration() {
        val dataSourceModel = dsComboBox.dataSourceModel
        val configuration = dataSourceModel?.dataSourceConfiguration as? DataSourceConfiguration.NewDataSourceConfiguration
        val classInfo = configuration?.classInfo
                ?: return

        // A stub class gives nothing to preselect, so the JPA combo is left unchanged.
        if (classInfo is StubClassInfo) return

        if (isJpaConfiguration(classInfo)) {
            jpaComboBox.selectedItem = null
            jpaComboBox.removeItem(stubClassInfo)
            return
        }

        jpaComboBox.removeItem(stubClassInfo)
        for (i in 0..jpaComboBox.itemCount) {
            val item = jpaComboBox.getItemAt(i)
            if (item == classInfo) {
                jpaComboBox.selectedItem = classInfo
                return
            }
        }

        jpaComboBox.addItem(classInfo)
        jpaComboBox.selectedItem = classInfo
    }

    override fun validateAll() = panel.validateAll()

    /**
     * Both scan packages start from the Spring Boot application's package, the unit name starts as
     * "Default", and the stub is the initial JPA class.
     */
    private fun initModel(): NewJpaConfigurationModel {
        val entityPackageName = NamingUtil.getPackageName(springBootApplicationName)
        val repositoryPackageName = NamingUtil.getPackageName(springBootApplicationName)

        return NewJpaConfigurationModel(
                stubClassInfo,
                null,
                "Default",
                entityPackageName,
                repositoryPackageName,
                null,
                false,
                false,
                false,
                false
        )
    }

    private fun isJpaConfiguration(classInfo: ClassInfo): Boolean {
        if(classInfo is ExistingClassInfo) {
            val psiClass = classInfo.psiClass
            if(psiClass != null) {
                return psiClass.methods.any {
                    it.returnType?.canonicalText == "org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean" &&
                            it.hasAnnotation("org.springframework.context.annotation.Bean")
                }
            }
        }

        return false
    }

    companion object {
        /**
         * Prefixes both recent-entry keys so their stored histories cannot clash with keys used
         * elsewhere.
         */
        private const val PREFIX = "NewJpaConfiguration."
        private const val ENTITIES_PACKAGE_RECENT_KEY = PREFIX + "ENTITIES_PACKAGE_RECENT_KEY"
        private const val REPOSITORIES_PACKAGE_RECENT_KEY = PREFIX + "REPOSITORIES_PACKAGE_RECENT_KEY"
    }
}
