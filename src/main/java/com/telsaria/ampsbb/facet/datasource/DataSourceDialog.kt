/*
 * Collects a data source's name, properties prefix, property source, configuration class and
 * connection properties, then turns them into a SpringDataSource and a DataSourceModel. Subclasses
 * supply the starting model and the general panel, and createCenterPanel puts that panel above the
 * shared database group. showAndConfigure shows the dialog, runs a hook, then waits for smart mode
 * before building the data source, updating the model and passing it to DatasourceConfigurer.
 * buildDialog picks the default or additional subclass and its title from whether the module
 * already has data sources.
 */
package com.telsaria.ampsbb.facet.datasource

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.notifydialog.HNotificationManager
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.action.creation.ds.DataStoreManagerExtension
import com.telsaria.ampjpb.model.dbprop.PostgresDbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.model.dbtype.UnknownType
import com.telsaria.ampjpb.msg.PmResourceBundle
import com.telsaria.ampjpb.util.SourceLanguageUtil
import com.telsaria.ampsbb.facet.configurationClassComboBox
import com.telsaria.ampsbb.facet.jpa.configurer.DatasourceConfigurer
import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.telsaria.ampsbb.jpa.datasource.SpringDataSourceManager
import com.telsaria.ampsbb.jpa.datasource.editor.DbPropertiesEditor
import com.telsaria.ampsbb.jpa.datasource.editor.DbPropertiesEditorFactory
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.structure.configuration.jpa.DataSourceConfiguration
import com.telsaria.ampsbb.ui.createPropertySourceField
import com.telsaria.ampsbb.ui.create.clazz.ClassComboBoxWithAddButton
import com.telsaria.ampsbb.ui.create.clazz.bind
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.telsaria.ampsbb.ui.create.clazz.validationInfo
import com.intellij.notification.NotificationType
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.DumbService
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.panel

abstract class DataSourceDialog(
    val module: Module,
    dialogTitle: String,
    val propertySource: PropertySource? = null
) : HDialogWrapper(module.project) {
    protected val dsManager = SpringDataSourceManager.getInstance(project)

    /**
     * The lazy model is first read by the name property below during base-class construction, so
     * initDataSourceModel runs before any subclass property initializers and must not depend on
     * them.
     */
    private val dataSourceModel: DataSourceModel by lazy { initDataSourceModel() }

    private val graph = PropertyGraph()
    protected val name: GraphProperty<String> = graph.property(dataSourceModel.name)
    /**
     * Every new data source starts with this prefix unless the user edits it.
     */
    protected val prefix: GraphProperty<String> = graph.property("spring.datasource")

    /**
     * Computed on first read, so the Spring Boot application search only runs when the combo box
     * binding or updateModel asks for the value.
     */
    private val dsConfigurationClass: GraphProperty<ClassInfo?> = graph.lazyProperty { calculateNewClassInfo() }

    /**
     * Proposes a new class named DATA_SOURCE_CONFIGURATION in the directory of the first Spring
     * Boot application found in the module, in the project's source language. It returns null when
     * no application or containing directory is found.
     */
    private fun calculateNewClassInfo(): ClassInfo? {
        val springBootApplication = BeanSearch.getInstance(project)
            .querySpringBootApplications(module.moduleScope)
            .firstOrNull()
        return springBootApplication?.containingFile?.parent?.let {
            NewClassInfo(DATA_SOURCE_CONFIGURATION, it, SourceLanguageUtil.getLanguageNN(project))
        }
    }

    protected val propertySourceProp = graph.property(propertySource)

    /**
     * Assigned only when configurationBeanField builds its combo box, so reading it before that
     * panel exists throws.
     */
    protected lateinit var configurationComboBox: ClassComboBoxWithAddButton.ClassComboBox

    /**
     * The editor starts with Postgres properties and offers every type from DbType.allTypes.
     */
    protected val dbPropertiesEditor = DbPropertiesEditorFactory(project, DbType.allTypes(true))
        .create(PostgresDbProperties(), true)

    init {
        title = dialogTitle
    }

    abstract fun initDataSourceModel(): DataSourceModel

    override fun createCenterPanel() = panel {
        group(SpringBundle.message("general")) { generalPanel() }
        group(SpringBundle.message("datasource.database.properties")) {
            databasePropertiesPanel()
        }
    }

    abstract fun Panel.generalPanel()

    /**
     * A cancelled dialog returns here without running the hook or configuring anything.
     */
    fun showAndConfigure() {
        if (!showAndGet()) {
            return
        }

        val hModule = HModule.of(module)
        beforeDataSourceConfigure(hModule)

        // The data source is built inside the smart-mode callback, so the dialog's values are read
        // and any database connection is created only once indexing allows it.
        DumbService.getInstance(project).runWhenSmart {
            DatasourceConfigurer(updateModel(createDataSource()), hModule).configure(true)
        }
    }

    protected open fun beforeDataSourceConfigure(hModule: HModule) {}

    /**
     * This builds a fresh data source and writes it into the dialog's single model, so every call
     * returns that same mutated instance.
     */
    fun createDataSourceModel(): DataSourceModel {
        val dataSource = createDataSource()
        return updateModel(dataSource)
    }

    protected fun Panel.createPropertySourceField() {
        // Each property source change chosen in the field is forwarded to applyDbProperties, which
        // does nothing unless a subclass overrides it.
        createPropertySourceField(module, propertySourceProp, false, false) {
            applyDbProperties(it)
        }
    }

    protected open fun applyDbProperties(propertySource: PropertySource?) {}

    protected fun Panel.configurationBeanField() {
        row(SpringBundle.title("datasource.configuration.configuration.via")) {
            configurationClassComboBox(project, module, DATA_SOURCE_CONFIGURATION)
                .bind(dsConfigurationClass)
                .applyToComponent {
                    configurationComboBox = classComboBox
                }
                .validationOnApply {
                    if (it.selectedItem == null)
                        it.validationInfo(SpringBundle.message("datasource.configuration.must.specified"))
                    else
                        null
                }
                .resizableColumn()
                .align(AlignX.FILL)

            contextHelp(SpringBundle.message("data.source.configuration.context.help")).align(AlignX.RIGHT)
        }
    }

    private fun Panel.databasePropertiesPanel() {
        row {
            cell(dbPanel()).align(AlignX.FILL)
        }
    }

    private fun dbPanel() = panel {
        dbPropertiesEditor.buildPanel(this)
    }

    /**
     * Mutates the dialog's own model in place, whereas createModel applies the same changes to a
     * copy and leaves this model untouched.
     */
    protected fun updateModel(dataSource: SpringDataSource) =
        dataSourceModel.apply {
            this.dataSource = dataSource
            dataSourceConfiguration =
                DataSourceConfiguration.NewDataSourceConfiguration(dataSource, dsConfigurationClass.get())
        }

    protected fun createModel(dataSource: SpringDataSource) =
        dataSourceModel.copy().apply {
            this.dataSource = dataSource
            dataSourceConfiguration =
                DataSourceConfiguration.NewDataSourceConfiguration(dataSource, dsConfigurationClass.get())
        }

    /**
     * All values come from the current properties and editor state, and each call may register
     * another database connection.
     */
    private fun createDataSource(): SpringDataSource {
        val dataSource = SpringDataSource(
            name.get(),
            module,
            prefix.get(),
            null,
            false,
            propertySourceProp.get(),
            false
        )

        dataSource.dbProperties = dbPropertiesEditor.getDbProperties()
        dataSource.isNew = true
        // The prefix is passed to the constructor and also set on propertiesPrefix.
        dataSource.propertiesPrefix = prefix.get()

        createDbConnectionIfNeed(dataSource)

        return dataSource
    }

    // Registers a database connection for the new data source and notifies the user when it was created
    private fun createDbConnectionIfNeed(dataSource: SpringDataSource) {
        if (!dbPropertiesEditor.isNeedDbConnection()) return

        val templateDataStore = SpringDataSource.convertToCustomDataStore(dataSource)
        // If no data store is returned, the method stops and the user gets no notification.
        DataStoreManagerExtension.getInstance().createDataStore(project, templateDataStore)
            ?: return

        HNotificationManager.getInstance(project)
            .showNotification(
                PmResourceBundle.message("db.connection.0.has.been.created", templateDataStore.name),
                NotificationType.INFORMATION
            )
    }

    companion object {
        const val AUTOCONFIGURED = "Autoconfiguration"
        const val DATA_SOURCE_CONFIGURATION = "NewDataSourceConfiguration"

        /**
         * The title is built from isDefaultDs and whether the module has data sources. With null
         * and no data sources it is "Create" plus the default text. With true and existing data
         * sources it is "Override" plus the default text. With false it is always "Create" plus
         * the additional text.
         */
        fun buildDialog(module: Module, propertySource: PropertySource? = null, isDefaultDs: Boolean? = null): DataSourceDialog? {
            val project = module.project

            val isEmptyDataSources = SpringDataSourceManager.getInstance(project).isEmptyDataSources(module)
            val additionalText = SpringBundle.message("additional.data.source")
            val defaultText = SpringBundle.message("default.data.source")

            val dialogTitle = when (isDefaultDs) {
                null -> "Create ${if (isEmptyDataSources) defaultText else additionalText}"
                true -> "${if (isEmptyDataSources) "Create" else "Override"} $defaultText"
                false -> "Create $additionalText"
            }

            // When the caller does not decide, an empty module gets the default dialog and a
            // module with data sources gets the additional one.
            val isDefaultDsNN = isDefaultDs ?: isEmptyDataSources
            val dialog = if (isDefaultDsNN) {
                // Only an UnknownType result aborts. A null type, such as when no property source
                // was passed, still opens the default dialog.
                if (getDbType(module, propertySource) is UnknownType) {
                    HNotificationManager.getInstance(project).showNotification(
                        PmResourceBundle.message("unsupported.bdms"),
                        NotificationType.ERROR
                    )
                    return null
                }

                DefaultDataSourceDialog(module, dialogTitle, propertySource)
            } else {
                AdditionalDataSourceDialog(module, dialogTitle, propertySource)
            }
            return dialog
        }

        private fun getDbType(module: Module, propertySource: PropertySource?): DbType? {
            return propertySource?.let {
                val dsManager = SpringDataSourceManager.getInstance(module.project)
                // The data source with the default prefix in the given property source wins, with
                // the module-wide one as fallback.
                val source = dsManager.dataSourceWithDefaultPrefix(it)
                    ?: dsManager.dataSourceWithDefaultPrefix(module)
                source?.dbProperties?.type
            }
        }
    }
}
