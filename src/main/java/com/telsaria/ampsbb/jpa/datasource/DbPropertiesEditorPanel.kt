/*
 * A Swing panel, built with the Kotlin UI DSL, edits a database type, URL, username and password,
 * each held as an observable property in one PropertyGraph. Picking a new type in the combo box
 * rewrites the URL for that type and keeps the host and database name parsed from the current URL.
 * activate loads existing values under a PropagationGuard so that setting the type does not
 * trigger that rewrite. buildProperties reads the four properties back into a new DbProperties.
 */
package com.telsaria.ampsbb.jpa.datasource

import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbtype.DbType
import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import java.awt.BorderLayout
import javax.swing.DefaultComboBoxModel
import javax.swing.JPanel
import com.intellij.openapi.observable.properties.GraphProperty

class DbPropertiesEditorPanel(private val parentDisposable: Disposable) : JPanel(BorderLayout()) {
    private val propagationGuard = PropagationGuard()
    private val propertyGraph = PropertyGraph()
    /**
     * The listener runs only while the guard permits it. It parses the current URL, copies its
     * host and database name into the new type's default properties, and replaces the URL field
     * with the rebuilt URL, or with an empty string when that URL is null.
     */
    private val dbType = propertyGraph.lazyProperty { DbType.H2 }.afterChange(propagationGuard) { newType ->
        val properties = DbProperties.create(url.get())
        val oldProperties = properties
        val host = oldProperties.host
        val databaseName = oldProperties.databaseName

        val newProperties = newType.createDbProperties()
        newProperties.setDatabaseName(databaseName)
        newProperties.host = host
        url.set(newProperties.url ?: "")
    }
    private val url = propertyGraph.lazyProperty { "jdbc:h2:mem:testdb" }
    private val username = propertyGraph.lazyProperty { "sa" }
    private val password = propertyGraph.lazyProperty { "" }
    private val panel = panel {
        row("Database Type") {
            comboBox(DefaultComboBoxModel(DbType.DEFAULT_DB_TYPES.toTypedArray()))
                .bindItem(dbType)
                .align(AlignX.FILL)
        }
        row("URL") {
            textField().bindText(url).align(AlignX.FILL)
        }
        row("Username") {
            textField().bindText(username).align(AlignX.FILL)
        }
        row("Password") {
            textField().bindText(password).align(AlignX.FILL)
        }
    }

    init {
        add(panel, BorderLayout.CENTER)
        // Validators are registered against the parent disposable, so they live only as long as it
        // does.
        panel.registerValidators(parentDisposable)
    }

    /**
     * The type listener is suppressed here, so the URL passed in is kept as given instead of being
     * regenerated from the type.
     */
    fun activate(dbProperties: DbProperties) {
        propagationGuard.withoutPropagation {
            dbType.set(dbProperties.type)
            url.set(dbProperties.url ?: "")
            username.set(dbProperties.user)
            password.set(dbProperties.password)
        }
    }

    fun validateAll(): List<ValidationInfo> {
        return panel.validateAll()
    }

    /**
     * The type picks which DbProperties variant is created, and the URL is copied as typed rather
     * than rebuilt.
     */
    fun buildProperties(): DbProperties {
        val dbProperties = dbType.get().createDbProperties()
        dbProperties.url = url.get()
        dbProperties.setUser(username.get())
        dbProperties.setPassword(password.get())
        return dbProperties
    }
}

/**
 * This wraps a listener so it is skipped while the guard blocks propagation, and returns the same
 * property so it can be chained in a declaration.
 */
fun <T> GraphProperty<T>.afterChange(propagationGuard: PropagationGuard, listener: (T) -> Unit): GraphProperty<T> {
    afterChange {
        if (propagationGuard.propagationPermitted) {
            listener(it)
        }
    }
    return this
}
