/*
 * Adapts the base template to H2 with a connection-type combo box. The chosen type's URL prefix
 * decides how host and database are read from the URL and how a URL is built again.
 * applyDbProperties finds the type from the URL prefix, stores the incoming properties and sets
 * connectionTypeProp. Its change listener reapplies the stored properties, or defaults when the
 * user picks another type, and asks the view to lay out again. isRemote, the default URL and the
 * converter all read the current type, so the combo box choice controls both what the editor shows
 * and what it produces.
 */
package com.telsaria.ampsbb.jpa.datasource.editor

import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.project.Project
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.layout.ComponentPredicate

import javax.swing.JList

class H2Template(project: Project) : DbTemplateBase(DbType.H2, project) {

    /**
     * remote marks types whose path holds host/database; file marks types whose default URL gets
     * the ./h2/ folder.
     */
    private enum class ConnectionType(
        val presentableName: String,
        val prefix: String,
        val remote: Boolean,
        val file: Boolean
    ) {
        FILE("File", "jdbc:h2:file:", false, true),
        MEM("In-Memory", "jdbc:h2:mem:", false, false),

        TCP("TCP", "jdbc:h2:tcp://", true, false),
        SSL("SSL", "jdbc:h2:ssl://", true, false),

        ZIP("Zip", "jdbc:h2:zip:", false, true);

        fun parseConnectionParams(url: String): ConnectionParams {
            val dbPath = url.trim().substringAfter(prefix).takeWhile { it != ';' }
            return if (remote) {
                val list = dbPath.split("/", limit = 2)
                if (list.size == 2) ConnectionParams(list[0], list[1])
                else ConnectionParams("", "")
            } else ConnectionParams("", dbPath)
        }

        fun defaultUrl(database: String): String = buildString {
            append(prefix)
            if (remote) append("localhost/")
            if (file) append("./h2/")
            append(database)
        }

        companion object {

            /**
             * Returns the first match in declaration order, or null when no prefix matches.
             */
            fun ofUrl(url: String): ConnectionType? =
                    values().firstOrNull { url.trim().startsWith(it.prefix) }

            val listCellRenderer: ColoredListCellRenderer<ConnectionType?> = object : ColoredListCellRenderer<ConnectionType?>() {
                override fun customizeCellRenderer(
                    list: JList<out ConnectionType?>,
                    value: ConnectionType?,
                    index: Int,
                    selected: Boolean,
                    hasFocus: Boolean
                ) {
                    if (value == null) return
                    append(value.presentableName)
                }
            }
        }
    }

    /**
     * Lets the listener apply incoming properties instead of defaults. It is cleared after each
     * change, so a later switch by the user loads defaults.
     */
    private var dbPropertiesToApply: DbProperties? = null

    /**
     * Lazy because it needs view, which exists only after bindView. It starts as FILE.
     */
    private val connectionTypeProp: GraphProperty<ConnectionType> by lazy {
        view.vm.propertyGraph.property(ConnectionType.FILE).apply {
            afterChange {
                val newDbProperties = dbPropertiesToApply ?: getDefaultDbProperties()
                applyBaseDbProperties(newDbProperties)
                this@H2Template.dbPropertiesToApply = null
                view.notifyLayoutChanged()
            }
        }
    }

    override fun applyDbProperties(dbProperties: DbProperties) {
        dbPropertiesToApply = dbProperties
        // The properties are stored before the type is set so the listener picks them up. They are
        // then applied directly too, which covers URLs that match no type and leave the type as it
        // was.
        updateConnectionType(dbProperties)
        applyBaseDbProperties(dbProperties)
    }

    private fun updateConnectionType(dbProperties: DbProperties) {
        connectionType(dbProperties)?.let { connectionTypeProp.set(it) }
    }

    override fun renderCustomTopControls(panel: Panel, visibilityPredicate: ComponentPredicate) {
        panel.row("Connection:") {
            comboBox(ConnectionType.values().toList(), ConnectionType.listCellRenderer)
                .bindItem(connectionTypeProp)
        }.visibleIf(visibilityPredicate)
    }

    override val isRemote: Boolean
        get() = connectionTypeProp.get().remote

    override val isConnectionParamsEnabled: Boolean
        get() = false

    /**
     * The database comes from the URL under the current type, not from databaseName.
     */
    override fun getDatabase(dbProperties: DbProperties): String {
        val url = dbProperties.url ?: ""
        return parseConnectionParams(url).database
    }

    override fun getHost(dbProperties: DbProperties): String {
        val url = dbProperties.url ?: ""
        return parseConnectionParams(url).host
    }

    private fun parseConnectionParams(url: String): ConnectionParams {
        return connectionTypeProp.get().parseConnectionParams(url)
    }

    /**
     * Sets a URL instead of the base database name; for example, in-memory with project "demo"
     * gives "jdbc:h2:mem:demo".
     */
    override fun configureDefaultDbProperties(dbProperties: DbProperties) {
        val connectionType = connectionTypeProp.get()
        val projName = project.name
        dbProperties.url = connectionType.defaultUrl(projName)
    }

    /**
     * Both variants read urlPrefix from the selected type at each access.
     */
    override val viewModel2DbPropertiesConverter: ViewModel2DbPropertiesConverter
        get() {
            return when {
                isRemote -> object : ViewModel2DbPropertiesConverter.ForRemoteConnection(dbType) {
                    override val urlPrefix: String
                        get() = connectionTypeProp.get().prefix
                }
                else -> object : ViewModel2DbPropertiesConverter.ForEmbedded(dbType) {
                    override val urlPrefix: String
                        get() = connectionTypeProp.get().prefix
                }
            }
        }

    /**
     * Returns null when the URL is null or matches no prefix.
     */
    private fun connectionType(dbProperties: DbProperties): ConnectionType? {
        val url = dbProperties.url
        return if (url != null) {
            ConnectionType.ofUrl(url)
        } else null
    }
}
