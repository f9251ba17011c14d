/*
 * Shows a module's Spring Boot actuator endpoints in a table with Web and Jmx checkboxes, and
 * writes the choices back to the module's default property source. At construction, the exposure
 * include and exclude properties are read, and each available endpoint gets an exposure per
 * channel; the table's column setters change those endpoint entries as the user edits. changed
 * rebuilds the same state from the properties and compares it with the edited model. commit then
 * rewrites the include and exclude keys, prunes or adds management.endpoint.<id>.enabled keys, and
 * finally runs ActuatorConfigurer.
 */
package com.telsaria.ampsbb.settings.actuators

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.properties.PropertyCreationPosition
import com.telsaria.ampintellij.properties.updateOrDeleteProperty
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampintellij.util.swing.JpbAbstractTableModel
import com.telsaria.ampsbb.facet.actuator.ActuatorConfigurer
import com.telsaria.ampsbb.model.dependency.SpringVersion
import com.telsaria.ampsbb.settings.SettingsSection
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.module.Module
import com.intellij.ui.BooleanTableCellRenderer
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.components.JBLabel
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.JBUI

import javax.swing.JComponent

/**
 * navigateAfterCommit is only forwarded to ActuatorConfigurer at the end of commit; position
 * decides where commit creates new enabled keys.
 */
class ActuatorSettingsSection(
    private val module: Module,
    private val navigateAfterCommit: Boolean = false,
    private val position: PropertyCreationPosition = PropertyCreationPosition.LimitPosition.First,
) : SettingsSection {

    private val propertiesManager = PropertiesManager.getInstance(module.project)
    /**
     * Property initializers run in declaration order, so propertiesManager must stay above this
     * line: buildModel reads it, and the table below reads model.
     */
    private val model = buildModel()

    private val tableModel = object : JpbAbstractTableModel<ConfiguredEndpoint>() {

        init {
            init()
        }

        // A checkbox is ticked only for ENABLED, so NA and DISABLED both show unticked, and
        // unticking writes DISABLED. The java.lang.Boolean column class lets Swing pick its
        // checkbox editor for these columns.
        override fun createColumnMetaInfo() = listOf(
                ColumnMetaInfo("Actuator", ConfiguredEndpoint::title, String::class.java),
                EditableColumnMetaInfo(
                        "Web",
                        { it.web == EndpointExposure.ENABLED },
                        { actuator, webEnabled ->
                            actuator.web = if (webEnabled) EndpointExposure.ENABLED else EndpointExposure.DISABLED
                        },
                        Boolean::class.javaObjectType
                ),
                EditableColumnMetaInfo(
                        "Jmx",
                        { it.jmx == EndpointExposure.ENABLED },
                        { actuator, jmxEnabled ->
                            actuator.jmx = if (jmxEnabled) EndpointExposure.ENABLED else EndpointExposure.DISABLED
                        },
                        Boolean::class.javaObjectType
                )
        )

        // A cell whose channel is NA, as JMX is for endpoints it does not apply to, stays
        // read-only, so editing cannot overwrite NA with ENABLED or DISABLED.
        override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean =
                when (columnIndex) {
                    WEB_COLUMN -> (data[rowIndex] as ConfiguredEndpoint).web != EndpointExposure.NA
                    JMX_COLUMN -> (data[rowIndex] as ConfiguredEndpoint).jmx != EndpointExposure.NA
                    else -> super.isCellEditable(rowIndex, columnIndex)
                }
    }
    /**
     * The name column is widened to 200, and both exposure columns get a boolean renderer so they
     * display as checkboxes.
     */
    private val table = JBTable(tableModel).also {
        tableModel.setData(model.endpoints)
        it.columnModel.getColumn(ACTUATOR_NAME_COLUMN).preferredWidth = 200
        listOf(WEB_COLUMN, JMX_COLUMN).forEach { id ->
            it.columnModel.getColumn(id).cellRenderer = BooleanTableCellRenderer()
        }
    }

    /**
     * Missing keys fall back to defaults: empty excludes, web include "health", and a JMX include
     * based on the Spring Boot version. Values are trimmed as a whole, not per entry. Endpoints
     * without JMX applicability get NA for JMX, while web exposure is always computed.
     */
    private fun buildModel() = slowOrNonBlocking {
        val propertySource = propertiesManager.getDefaultPropertySource(module)
        val jmxExclude =
            propertySource?.findProperty("management.endpoints.jmx.exposure.exclude")
                ?.value?.trim()?.toString() ?: ""
        val jmxInclude =
            propertySource?.findProperty("management.endpoints.jmx.exposure.include")
                ?.value?.trim()?.toString() ?: getJmxIncludeDefaultValue()
        val webExclude =
            propertySource?.findProperty("management.endpoints.web.exposure.exclude")
                ?.value?.trim()?.toString() ?: ""
        val webInclude =
            propertySource?.findProperty("management.endpoints.web.exposure.include")
                ?.value?.trim()?.toString() ?: "health"

        val endpoints = ActuatorEndpointsRegistry.loadAvailableEndpoints(module).map {
            ConfiguredEndpoint(
                id = it.id,
                title = it.title,
                jmx = if (it.jmxApplicable) getEndpointExposure(jmxInclude, jmxExclude, it.id)
                else EndpointExposure.NA,
                web = getEndpointExposure(webInclude, webExclude, it.id)
            )
        }
        ActuatorsSettingsModel(endpoints, false)
    }

    /**
     * Boot 2.2.0 or later gives "health", an older version gives "*", and an unknown Boot version
     * gives an empty string.
     */
    private fun getJmxIncludeDefaultValue(): String =
        SpringUtil.bootVersion(module.project)?.let {
            if (it >= SpringVersion("2.2.0")) "health" else "*"
        }.orEmpty()

    /**
     * Re-reads the properties on every access, so edits made to the file outside this section also
     * count as a change.
     */
    override val changed: Boolean
        get() = model != buildModel()

    /**
     * A new panel is built on each access, but every one wraps the same table instance.
     */
    override val panel: JComponent get() =
        JBUI.Panels.simplePanel()
            .addToTop(JBLabel("<html>Actuator settings for <b>${module.name}</b>:")
                .withBorder(JBUI.Borders.empty(5, 0)))
            .addToCenter(ScrollPaneFactory.createScrollPane(table))

    /**
     * Entries are compared exactly as they appear between commas. Example: with include "*" and
     * exclude "env,beans", the include list for env becomes [env], filtering leaves nothing, and
     * the result is false; for info it is true.
     */
    private fun getEndpointExposure(
        exposureInclude: String,
        exposureExclude: String,
        endpoint: String
    ): EndpointExposure {
        // With exclude "*", only endpoints named literally in include are exposed; for example,
        // include "health,info" exposes info but not env.
        if (exposureExclude == "*") {
            return exposureInclude.split(',').contains(endpoint).toEndpointExposure()
        }
        val exclude = exposureExclude.split(',')
        val include = if (exposureInclude.trim() == "*") listOf(endpoint) else exposureInclude.split(',')
        return include.filterNot { it in exclude }.contains(endpoint).toEndpointExposure()
    }

    override fun commit() {
        // Without a default property source nothing is written and the configurer is not run.
        val propertySource = propertiesManager.getDefaultPropertySource(module) ?: return

        // NA counts as exposed here, so an endpoint with no JMX support does not make jmxAll
        // false.
        val jmxAll = model.endpoints.all { it.jmx != EndpointExposure.DISABLED }
        val webAll = model.endpoints.all { it.web != EndpointExposure.DISABLED }

        val jmxInclude = propertySource.findProperty("management.endpoints.jmx.exposure.include")
        val jmxExclude = propertySource.findProperty("management.endpoints.jmx.exposure.exclude")
        val webInclude = propertySource.findProperty("management.endpoints.web.exposure.include")
        val webExclude = propertySource.findProperty("management.endpoints.web.exposure.exclude")
        // Elvis binds tighter than ==, so a missing key counts as true and any value other than
        // exactly "true" counts as false.
        val enabledByDefault =
            propertySource.findProperty("management.endpoints.enabled-by-default")
                ?.value ?: "true" == "true"

        val jmx = model.endpoints.filter { it.jmx == EndpointExposure.ENABLED }.map { it.id }
        val web = model.endpoints.filter { it.web == EndpointExposure.ENABLED }.map { it.id }

        // Newly enabled ids are removed from an existing exclude list; for example, "env,beans"
        // with env enabled becomes "beans". A list that ends up empty deletes the key.
        jmxExclude?.let {
            val exclude = it.value.split(',').filterNot { value -> value in jmx }
            if (exclude.isEmpty()) {
                it.delete()
            }
            else {
                it.value = exclude.joinToString(",")
            }
        }
        if (jmxInclude != null) {
            // When every JMX endpoint is exposed, the include key is rewritten to "*", as the
            // web include is.
            if (jmxAll) {
                jmxInclude.value = "*"
            }
            else {
                // When nothing is exposed over JMX, this writes an empty value.
                jmxInclude.value = jmx.joinToString(",")
            }
        }
        else {
            // With no include key, the new value goes to updateOrDeleteProperty together with the
            // version-based default that buildModel falls back to.
            val default = getJmxIncludeDefaultValue()
            propertySource.updateOrDeleteProperty(
                "management.endpoints.jmx.exposure.include",
                if (jmxAll) "*" else jmx.joinToString(","),
                defaultValue = default
            )
        }
        webExclude?.let {
            val exclude = it.value.split(',').filterNot { value -> value in web }
            if (exclude.isEmpty()) {
                it.delete()
            }
            else {
                it.value = exclude.joinToString(",")
            }
        }
        if (webInclude != null) {
            webInclude.value = if (webAll) {
                "*"
            }
            else {
                web.joinToString(",")
            }
        }
        else {
            // Unlike the existing-key branch, this writes the id list even when every endpoint is
            // exposed, never "*".
            propertySource.updateOrDeleteProperty(
                "management.endpoints.web.exposure.include",
                web.joinToString(","),
                defaultValue = "health"
            )
        }

        // Example: web [health] and jmx [health,beans] give enabled keys for health and beans,
        // each once.
        val toEnable = (web + jmx).distinct().map { getEnabledEndpointKey(it) }
        val toDelete =
            propertySource.properties.filter {
                // With enabled-by-default on, every management.endpoint.<id>.enabled key except
                // shutdown's is removed. Any such enabled key whose name is not in toEnable is
                // also removed; other endpoint settings (e.g. health.probes.enabled) are kept.
                ENABLED_ENDPOINT_KEY.matches(it.key) && (
                        (enabledByDefault && it.key != getEnabledEndpointKey("shutdown")) || !toEnable.contains(it.key))
            }
        toDelete.forEach { it.delete() }

        // With enabled-by-default off, each exposed endpoint's enabled key is set to "true", or
        // created at position if absent.
        if (!enabledByDefault) {
            toEnable.forEach {
                propertySource.findProperty(it)?.let { prop ->
                    prop.value = "true"
                }
                ?: propertySource.createProperty(it, "true", position)
            }
        }
        else {
            // With enabled-by-default on, only shutdown needs an explicit key: the filter above
            // kept that key only if shutdown is exposed, and here it is set or created as "true".
            if (toEnable.contains(getEnabledEndpointKey("shutdown"))) {
                propertySource.findProperty(getEnabledEndpointKey("shutdown"))
                    ?.let { prop -> prop.value = "true" }
                ?: propertySource.createProperty(
                    getEnabledEndpointKey("shutdown"),
                    "true", position
                )
            }
        }

        // Runs only after all property writes and deletions are done.
        ActuatorConfigurer(HModule.of(module)).configure(navigateAfterCommit)
    }

    /**
     * For example, "shutdown" becomes management.endpoint.shutdown.enabled, the form that
     * ENABLED_ENDPOINT_KEY matches.
     */
    private fun getEnabledEndpointKey(endpointKey: String): String =
        "management.endpoint.$endpointKey.enabled"

    companion object {
        /**
         * These indexes must match the column order in createColumnMetaInfo and the cases in
         * isCellEditable.
         */
        private const val ACTUATOR_NAME_COLUMN = 0
        private const val WEB_COLUMN = 1
        private const val JMX_COLUMN = 2

        /**
         * matches() must cover the whole key, and [^.]+ allows one segment only, so
         * management.endpoint.health.probes.enabled does not match.
         */
        private val ENABLED_ENDPOINT_KEY = Regex("""management\.endpoint\.[^.]+\.enabled""")
    }
}
