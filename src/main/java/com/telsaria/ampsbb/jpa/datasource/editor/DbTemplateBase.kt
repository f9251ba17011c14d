/*
 * Supplies the shared behaviour of a database-type template that drives the properties editor.
 * bindView stores the editor. applyDbProperties then copies host, params, database, user and
 * password into the editor's view model, each with an enable flag. createDbProps turns the view
 * model back into DbProperties through a converter, which is picked by isRemote. Subclasses change
 * this by overriding the open flags, labels and getters. bindView must run before anything touches
 * vm, because view is lateinit and reading it earlier throws UninitializedPropertyAccessException.
 */
package com.telsaria.ampsbb.jpa.datasource.editor

import com.telsaria.ampjpb.model.DbTypeIcon
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.openapi.project.Project
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.layout.ComponentPredicate

/**
 * Base class for [DbTemplate] implementations.
 */
open class DbTemplateBase(
        final override val dbType: DbType,
        protected val project: Project,
) : DbTemplate {

    /**
     * Assigned only by bindView; the private setter keeps subclasses from swapping the editor.
     */
    protected lateinit var view: DbPropertiesEditor
        private set

    /**
     * Resolved through view on every read, so it has the same bindView-first requirement.
     */
    protected val vm: DbPropertiesEditor.ViewModelImpl
        get() = view.vm

    override fun renderComboBoxCell(coloredComponent: SimpleColoredComponent) {
        coloredComponent.icon = DbTypeIcon.getDbTypeIcon(dbType)
        coloredComponent.append(dbmsPresentableName)
    }

    override fun renderCustomTopControls(panel: Panel, visibilityPredicate: ComponentPredicate) {
    }

    override fun renderAdditionalConnectionParams(panel: Panel, visibilityPredicate: ComponentPredicate) {
    }

    override fun applyDbProperties(dbProperties: DbProperties) {
        applyBaseDbProperties(dbProperties)
    }

    /**
     * Kept apart from applyDbProperties so that overriding subclasses can still fill the shared
     * fields, as H2Template does after switching its connection type.
     */
    protected fun applyBaseDbProperties(dbProperties: DbProperties) {
        vm.hostLabel.set(hostLabel)
        vm.host.set(getHost(dbProperties))
        // The host field is editable only for remote connections.
        vm.enableHost.set(isRemote)

        // A null connectionParams is shown as an empty field.
        vm.connectionParams.set(dbProperties.connectionParams ?: "")
        vm.enableConnectionParams.set(isConnectionParamsEnabled)

        vm.database.set(getDatabase(dbProperties))
        vm.enableDatabase.set(isDatabaseEnabled)

        vm.user.set(getUser(dbProperties))
        vm.enableUser.set(isUserEnabled)

        vm.password.set(getPass(dbProperties))
        vm.enablePass.set(isPassEnabled)

        vm.enableUrlPreview.set(isUrlPreviewEnabled)
    }

    /**
     * Final, so subclasses shape defaults only through configureDefaultDbProperties on a fresh
     * object made by dbType.
     */
    final override fun getDefaultDbProperties(): DbProperties {
        val dbProperties = dbType.createDbProperties()
        configureDefaultDbProperties(dbProperties)
        return dbProperties
    }

    override fun bindView(view: DbPropertiesEditor) {
        this.view = view
    }

    final override fun createDbProps(viewModel: DbPropertiesEditor.ViewModel): DbProperties {
        return viewModel2DbPropertiesConverter.convert(viewModel)
    }

    /**
     * By default the database name is the project name.
     */
    protected open fun configureDefaultDbProperties(dbProperties: DbProperties) {
        dbProperties.setDatabaseName(project.name)
    }

    protected open val dbmsPresentableName: String
        get() = dbType.toString()

    protected open val hostLabel: String
        get() = "Host:"

    protected open val isRemote: Boolean
        get() = true

    /**
     * Connection params are offered only when the type defines a start separator.
     */
    protected open val isConnectionParamsEnabled: Boolean
        get() = dbType.startSeparator != null

    protected open val isUserEnabled: Boolean
        get() = true

    protected open val isPassEnabled: Boolean
        get() = true

    protected open val isDatabaseEnabled: Boolean
        get() = true

    protected open val isUrlPreviewEnabled: Boolean
        get() = true

    /**
     * An empty host is shown as "localhost"; for example "" becomes "localhost", while "db1" stays
     * as it is.
     */
    protected open fun getHost(dbProperties: DbProperties): String {
        return dbProperties.host.ifEmpty { "localhost" }
    }

    protected open fun getDatabase(dbProperties: DbProperties): String {
        return dbProperties.databaseName
    }

    protected open fun getUser(dbProperties: DbProperties): String {
        return dbProperties.user
    }

    /**
     * Private, so the password is always taken straight from the properties.
     */
    private fun getPass(dbProperties: DbProperties): String {
        return dbProperties.password
    }


    /**
     * Built anew on each read, so it follows the current value of isRemote.
     */
    protected open val viewModel2DbPropertiesConverter: ViewModel2DbPropertiesConverter
        get() {
            return if (isRemote) ViewModel2DbPropertiesConverter.ForRemoteConnection(dbType)
            else ViewModel2DbPropertiesConverter.ForEmbedded(dbType)
        }
}
