/*
 * Dialog for creating or editing a MongoDB data source in a Spring module. Each field is a lazy
 * property in one PropertyGraph, and after every propagation the URI is rebuilt from the separate
 * host, port, user, password, database and parameter values. When editing, the stored properties
 * are loaded before the panel is built. On OK, the field values go into a shared MongoDbProperties
 * instance, which is wrapped in a model and passed to MongoConfigurationConfigurer.
 */
package com.telsaria.ampsbb.mongo

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.action.creation.ds.DbParamsField
import com.telsaria.ampjpb.model.dbprop.MongoDbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.telsaria.ampjpb.util.SourceLanguageUtil
import com.telsaria.ampsbb.facet.SpringModuleConfigurer
import com.telsaria.ampsbb.facet.configurationClassComboBox
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.structure.configuration.mongo.MongoDataSource
import com.telsaria.ampsbb.ui.bindItem
import com.telsaria.ampsbb.ui.propertySourceField
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.telsaria.ampsbb.ui.create.clazz.bind
import com.telsaria.ampsbb.util.mandatoryIf
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.MutableProperty
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.RightGap
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.selected
import com.intellij.ui.scale.JBUIScale

import javax.swing.JComponent

/**
 * A null dataSource means a new configuration. The property-source row, mandatory host and
 * database, and the configuration-type group appear only in that case.
 */
class MongoConfigurationDialog(
    project: Project,
    val module: Module,
    val dialogTitle: String = SpringBundle.message("spring.mongodb.configuration"),
    val dataSource: MongoDataSource? = null,
) : HDialogWrapper(project) {

    private val graph = PropertyGraph()

    /**
     * These defaults hold only for a new data source; initializeProperties overwrites them when
     * editing.
     */
    private val host: GraphProperty<String> = graph.lazyProperty { "localhost" }

    private val port: GraphProperty<String> = graph.lazyProperty { "27017" }

    private val user: GraphProperty<String> = graph.lazyProperty { "" }

    private val password: GraphProperty<String> = graph.lazyProperty { "" }

    private val databaseName: GraphProperty<String> = graph.lazyProperty { project.name }

    private val connectionParams: GraphProperty<String> = graph.lazyProperty { "?authSource=admin" }
    private val urlParamsField = DbParamsField(project).apply { dbType = DbType.MONGO }

    private val uri: GraphProperty<String> = graph.lazyProperty { "mongodb://localhost:27017/${project.name}?authSource=admin" }
    private lateinit var uriField: JBTextField

    private val configurationType = graph.lazyProperty { ConfigurationType.PROPERTIES }

    /**
     * Computed lazily on first read, so the bean search runs only when the value is needed.
     */
    private val configurationClass: GraphProperty<ClassInfo?> = graph.lazyProperty { calculateNewClassInfo() }

    /**
     * One mutable instance, written by both createUrl and getResultModel, that ends up in the
     * result model.
     */
    private val properties = MongoDbProperties()

    private val propertySourceProp = graph.lazyProperty { dataSource?.propertySource }

    private val isDatasourceNull = dataSource == null

    /**
     * initializeProperties must run before init(), which builds the panel, so the bound fields
     * show the loaded values. The listener is added afterwards and is not called for that initial
     * load.
     */
    init {
        title = dialogTitle
        setWidth(JBUIScale.scale(500))
        initializeProperties()
        init()
        graph.afterPropagation {
            updateUriProperty()
        }
    }

    override fun createCenterPanel(): JComponent {
        return panel {
            createDataBasePropertiesGroup(this)
            createConfigurationGroup(this)
        }
    }

    /**
     * Nothing is configured if the dialog is cancelled.
     */
    fun showAndConfigure() {
        if (showAndGet()) {
            val model = getResultModel()
            MongoConfigurationConfigurer(
                module,
                propertySource = propertySourceProp.get(),
                model
            ).configure()
        }
    }

    /**
     * Places the new class next to the file of the first Spring Boot application found in the
     * module. Returns null when none is found or it has no parent directory.
     */
    private fun calculateNewClassInfo(): ClassInfo? {
        BeanSearch.getInstance(project).querySpringBootApplications(module.moduleScope).firstOrNull()?.containingFile?.parent?.let {
            return NewClassInfo("SpringDataMongoConfiguration", it, SourceLanguageUtil.getLanguageNN(project))
        }
        return null
    }

    /**
     * If the stored data source has a URL, only the URI is filled and the other fields stay empty.
     * Otherwise the separate fields are filled, and the URI comes from the afterPropagation
     * rebuild once the user edits any field.
     */
    private fun initializeProperties() {
        dataSource?.dbProperties?.let {
            // Clearing first replaces defaults such as "localhost" and "27017", so values missing
            // from the stored properties show as empty.
            clearProperties()
            if (!it.url.isNullOrEmpty()) {
                uri.set(it.url!!)
            } else {
                // A null host, port or params leaves the cleared empty string in place.
                it.host?.let { host.set(it) }
                it.port?.let { port.set(it) }
                user.set(it.user)
                password.set(it.password)
                databaseName.set(it.databaseName)
                it.connectionParams?.let { params -> connectionParams.set(params) }
            }
        }
    }

    private fun clearProperties() {
        listOf(
            host,
            port,
            user,
            password,
            databaseName,
            connectionParams,
            uri
        ).forEach {
            it.set("")
        }
    }

    private fun updateUriProperty() {
        uri.set(createUrl())
    }

    /**
     * Copies the current field values into the shared properties and lets MongoDataSource.buildUri
     * assemble the string. Any edit to a field therefore overwrites the URI text.
     */
    private fun createUrl(): String {
        properties.setUser(user.get())
        properties.setPassword(password.get())
        properties.setDatabaseName(databaseName.get())
        properties.setHost(host.get())
        properties.setPort(port.get())
        properties.setParams(connectionParams.get())
        return MongoDataSource.buildUri(properties)
    }

    private fun createDataBasePropertiesGroup(panel: Panel) {
        panel.group(SpringBundle.message("spring.mongodb.database.properties")) {
            // URI rows are shown for a new data source or for one already configured via URI
            val isVisibleUri = isDatasourceNull || dataSource?.dbProperties?.url?.isNotEmpty() == true

            if(isDatasourceNull) {
                row(SpringBundle.title("property.source")) {
                    propertySourceField(module).bindItem(propertySourceProp)
                        .align(AlignX.FILL)
                }
            }

            row(SpringBundle.title("spring.mongodb.host")) {
                textField()
                    .bindText(host)
                    .mandatoryIf { isDatasourceNull }
                    .resizableColumn()
                    .align(AlignX.FILL)
                label(SpringBundle.title("spring.mongodb.port")).gap(RightGap.SMALL).align(
                    AlignX.RIGHT
                )
                textField().bindText(port).columns(7).align(AlignX.RIGHT)
            }
            row(SpringBundle.title("spring.mongodb.user")) {
                textField().bindText(user).align(AlignX.FILL)
            }

            row(SpringBundle.title("spring.mongodb.password")) {
                textField().bindText(password).align(AlignX.FILL)
            }
            row(SpringBundle.title("spring.mongodb.database")) {
                // Database and host are required only when creating, not when editing.
                textField().mandatoryIf { isDatasourceNull }.bindText(databaseName)
                    .align(AlignX.FILL)
            }

            row(SpringBundle.title("spring.mongodb.params")) {
                cell(urlParamsField).bindText(connectionParams).align(AlignX.FILL)
            }.visible(isVisibleUri)
            row(SpringBundle.title("spring.mongodb.database.uri")) {
                // uriField is kept so getResultModel can check whether this row is visible.
                uriField = textField().bindText(uri).align(AlignX.FILL)
                    .comment(SpringBundle.message("spring.mongodb.overrides.settings.above")).component
            }.visible(isVisibleUri)
        }
    }

    private fun createConfigurationGroup(panel: Panel) {
        panel.group(SpringBundle.title("datasource.configuration.configuration")) {
            var beanBtn: Cell<JBRadioButton>? = null
            // The item listener updates configurationType as soon as a radio button is selected.
            // The bind keeps the button group and the property in sync for the panel's own apply
            // and reset.
            buttonsGroup {
                row(SpringBundle.title("datasource.configuration.configuration.via")) {
                    ConfigurationType.values().forEach { value ->
                        val button = radioButton(value.title, value).applyToComponent {
                            addItemListener {
                                val selected = (it.item as JBRadioButton).isSelected
                                if (selected) {
                                    configurationType.set(value)
                                }
                            }
                        }
                        if (value == ConfigurationType.BEAN) {
                            beanBtn = button
                        }
                    }
                }
            }.bind(MutableProperty({ configurationType.get() }, {
                configurationType.set(it)
            }), ConfigurationType::class.java)
            // The class selector row exists only if a BEAN button was created, and it shows only
            // while that button is selected.
            beanBtn?.let { btn ->
                row(SpringBundle.title("spring.mongodb.configuration.bean")) {
                    configurationClassComboBox(
                        project,
                        module,
                        "SpringDataMongoConfiguration"
                    ).bind(configurationClass)
                        .align(AlignX.FILL)
                }.visibleIf(btn.selected)
            }
        }.visible(isDatasourceNull)
    }

    /**
     * Host, port, user, password and database are written again here. Connection params are not
     * set here, so they keep whatever createUrl last wrote into the shared properties.
     */
    private fun getResultModel(): MongoConfigurationModel {
        properties.setUser(user.get())
        properties.setPassword(password.get())
        properties.setDatabaseName(databaseName.get())
        properties.setHost(host.get())
        properties.setPort(port.get())
        // The URI text is used only when its row is visible. With the row hidden, an empty url
        // means the separate fields describe the connection.
        properties.url = if (uriField.isVisible) uriField.text else ""
        return MongoConfigurationModel(
            MongoDataSource("mongodb", module, dbProperties = properties),
            configurationType.get(),
            configurationClass.get()
        )
    }
}
