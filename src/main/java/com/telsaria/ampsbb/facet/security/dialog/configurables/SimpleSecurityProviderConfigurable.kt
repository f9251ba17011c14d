/*
 * Base settings page for one security provider model type. It lazily builds the initial model,
 * binds UI state to a shared PropertyGraph, and after every propagation it sets the modified flag
 * and re-runs the enable and visibility predicates of rows registered through enabledAt and
 * visibleAt. Subclasses supply buildInitialModel and create their properties from graph so that
 * edits flow through this propagation hook.
 */
package com.telsaria.ampsbb.facet.security.dialog.configurables

import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityProviderConfigurable
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.security.SecurityModel
import com.telsaria.ampsbb.util.SecurityConfigurationExtension
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.ui.dsl.builder.Row
import javax.swing.Icon

abstract class SimpleSecurityProviderConfigurable<T : SecurityModel>(
    val context: SecurityConfigurationContext,
    val presentation: ConfigurationPresentation,
    initModel: ((T) -> Unit)? = null
) : SecurityProviderConfigurable<T> {

    /**
     * Nothing is written back at this level; apply is a no-op.
     */
    override fun apply() = Unit

    /**
     * Only the first extension registered for the project is used, and the value is null when none
     * is registered.
     */
    protected val securityConfigurationExtension = SecurityConfigurationExtension.EP_NAME.getExtensions(context.project)
        .firstOrNull()

    override fun getDisplayName(): String = presentation.name

    private val icon = presentation.icon

    override fun getIcon(): Icon? = icon

    private val helpId = presentation.helpId

    override fun getHelpId(): String? = helpId

    protected abstract fun buildInitialModel(): T
    protected val initialModel by lazy {
        // Reuses the context's model only when it is an instance of the freshly built model's class;
        // otherwise uses the fresh one. The optional initModel hook runs once on whichever model wins.
        val fresh = buildInitialModel()
        // The cast cannot fail at runtime, because the context model is kept only after the
        // isInstance check against the fresh model's class.
        @Suppress("UNCHECKED_CAST")
        val model = (context.model?.takeIf { fresh.javaClass.isInstance(it) } as T?) ?: fresh
        initModel?.invoke(model)
        model
    }

    private val enableListeners = mutableListOf<Pair<Row, () -> Boolean>>()
    private val visibleListeners = mutableListOf<Pair<Row, () -> Boolean>>()

    // Any change in the graph marks the configurable as modified and refreshes dependent rows
    protected val graph = PropertyGraph().apply {
        afterPropagation {
            isModified = true
            enableListeners.forEach { (r, c) ->
                r.enabled(c())
            }
            visibleListeners.forEach { (r, c) ->
                r.visible(c())
            }
        }
    }
    /**
     * Because the property is lazy and reads initialModel, buildInitialModel does not run until
     * disabled is first read.
     */
    protected val disabled: GraphProperty<Boolean> = graph.lazyProperty { initialModel.disabled }

    override fun setDisabled(value: Boolean) {
        disabled.set(value)
    }

    /**
     * Any graph propagation sets this flag; in this class only setModified clears it.
     */
    private var isModified = false

    /**
     * A context without a model always reports modified, so a new provider counts as changed
     * before any edit.
     */
    override fun isModified() = isModified || context.model == null

    fun setModified(modified: Boolean) {
        isModified = modified
    }

    /**
     * The predicate is applied immediately and then re-run after every graph propagation, so a row
     * only updates when graph properties change.
     */
    protected fun Row.enabledAt(function: () -> Boolean): Row {
        enableListeners.add(this to function)
        enabled(function())
        return this
    }

    protected fun Row.visibleAt(function: () -> Boolean): Row {
        visibleListeners.add(this to function)
        visible(function())
        return this
    }

    override fun dispose() = Unit
}
