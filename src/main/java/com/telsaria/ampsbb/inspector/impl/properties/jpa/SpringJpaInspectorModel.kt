/*
 * Builds the JPA settings panel for one property source. The model finds a representative PSI
 * element among its JPA-prefixed properties and, when asked, produces the rows to show. Most rows
 * are generic boolean or string items bound to a key, with a bundle-resolved label and tooltip.
 * The ddl-auto and naming-strategy rows share one defaults provider fetched per build, and the
 * batch-fetch rows come from the intProp and enumProp helpers.
 */
package com.telsaria.ampsbb.inspector.impl.properties.jpa

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampsbb.facet.jpa.wizard.steps.BatchFetchStyle
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.impl.properties.hibernate.item.AutoDDLItem
import com.telsaria.ampsbb.inspector.impl.properties.hibernate.item.ImplicitStrategyItem
import com.telsaria.ampsbb.inspector.impl.properties.hibernate.item.PhysicalStrategyItem
import com.telsaria.ampsbb.inspector.impl.properties.jpa.item.BootstrapModeItem
import com.telsaria.ampsbb.inspector.impl.properties.jpa.item.DatabaseItem
import com.telsaria.ampsbb.inspector.items.BooleanPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.inspector.util.enumProp
import com.telsaria.ampsbb.inspector.util.intProp
import com.telsaria.ampsbb.jpa.hibernate.HibernateDefaultPropertiesProvider
import com.telsaria.ampsbb.msg.JpaInspectorBundle
import com.intellij.psi.PsiElement

/**
 * Bound to a single PropertySource, and every row receives this model as its owner.
 */
internal class SpringJpaInspectorModel(propertySource: PropertySource) :
    PropertySourceSpringInspectorModel(propertySource) {

    /**
     * Returns the PSI element of the first property whose key has a JPA prefix. It is null when
     * there is no such property or that property has no element. For example, a source holding
     * server.port and then spring.jpa.show-sql yields the show-sql element.
     */
    override fun getPsiElement(): PsiElement? =
        propertySource.properties.firstOrNull { it.isJpaProperty() }?.psiElement

    /**
     * Each call builds fresh item instances, so no row state survives from one build to the next.
     * Rows are registered in the order of the calls below.
     */
    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> = buildPTableItems {
        // Fetched once per build and shared by the ddl-auto row and both naming-strategy rows, so
        // all three consult the same project-level defaults.
        val defaultPropertiesProvider = HibernateDefaultPropertiesProvider.getInstance(project)
        // DatabaseItem and BootstrapModeItem take only the model, so their keys and options are
        // not set here.
        item(DatabaseItem(this@SpringJpaInspectorModel))
        // Boolean rows pass explicit defaults. Deferred initialization, DDL generation and SQL
        // logging default to false. Open-in-view, repositories enabled and new id generator
        // mappings default to true.
        item(
            BooleanPropertyPTableItem(
                this@SpringJpaInspectorModel,
                propertyKey = "spring.jpa.defer-datasource-initialization",
                name = JpaInspectorBundle.message("spring.jpa.defer-datasource-initialization.name"),
                defaultValue = false,
                tooltip = JpaInspectorBundle.message("spring.jpa.defer-datasource-initialization.tooltip"),
            )
        )
        item(
            BooleanPropertyPTableItem(
                this@SpringJpaInspectorModel,
                propertyKey = "spring.jpa.generate-ddl",
                name = JpaInspectorBundle.message("spring.jpa.generate-ddl.name"),
                defaultValue = false,
                tooltip = JpaInspectorBundle.message("spring.jpa.generate-ddl.tooltip"),
            )
        )
        // The only plain string row in this list, and it passes no default value.
        item(
            StringPropertyPTableItem(
                this@SpringJpaInspectorModel,
                propertyKey = "spring.jpa.mapping-resources",
                name = JpaInspectorBundle.message("spring.jpa.mapping-resources.name"),
                tooltip = JpaInspectorBundle.message("spring.jpa.mapping-resources.tooltip"),
            )
        )
        item(
            BooleanPropertyPTableItem(
                this@SpringJpaInspectorModel,
                propertyKey = "spring.jpa.open-in-view",
                name = JpaInspectorBundle.message("spring.jpa.open-in-view.name"),
                defaultValue = true,
                tooltip = JpaInspectorBundle.message("spring.jpa.open-in-view.tooltip")
            )
        )
        item(
            BooleanPropertyPTableItem(
                this@SpringJpaInspectorModel,
                propertyKey = "spring.jpa.show-sql",
                name = JpaInspectorBundle.message("spring.jpa.show-sql.name"),
                defaultValue = false,
                tooltip = JpaInspectorBundle.message("spring.jpa.show-sql.tooltip")
            )
        )
        item(BootstrapModeItem(this@SpringJpaInspectorModel))
        item(
            BooleanPropertyPTableItem(
                this@SpringJpaInspectorModel,
                propertyKey = "spring.data.jpa.repositories.enabled",
                name = JpaInspectorBundle.message("spring.data.jpa.repositories.enabled.name"),
                defaultValue = true,
                tooltip = JpaInspectorBundle.message("spring.data.jpa.repositories.enabled.tooltip")
            )
        )
        item(
            BooleanPropertyPTableItem(
                this@SpringJpaInspectorModel,
                propertyKey = "spring.jpa.hibernate.use-new-id-generator-mappings",
                name = JpaInspectorBundle.message("spring.jpa.hibernate.use-new-id-generator-mappings.name"),
                defaultValue = true,
                tooltip = JpaInspectorBundle.message("spring.jpa.hibernate.use-new-id-generator-mappings.tooltip")
            )
        )
        // These three rows take the provider fetched above instead of looking it up themselves.
        item(AutoDDLItem(this@SpringJpaInspectorModel, defaultPropertiesProvider))
        item(ImplicitStrategyItem(this@SpringJpaInspectorModel, defaultPropertiesProvider))
        item(PhysicalStrategyItem(this@SpringJpaInspectorModel, defaultPropertiesProvider))
        // No default or prompt is passed, so this row carries only key, label and tooltip.
        intProp(
            this@SpringJpaInspectorModel,
            key = "spring.jpa.properties.hibernate.default_batch_fetch_size",
            name = JpaInspectorBundle.message("spring.jpa.hibernate.default_batch_fetch_size"),
            tooltip = JpaInspectorBundle.message("spring.jpa.hibernate.default_batch_fetch_size.tooltip")
        )
        // Option values come from the BatchFetchStyle class passed positionally after name.
        // LEGACY's propertyValue supplies the prompt text.
        enumProp<BatchFetchStyle>(
            this@SpringJpaInspectorModel,
            propertyKey = "spring.jpa.properties.hibernate.batch_fetch_style",
            name = JpaInspectorBundle.message("spring.jpa.hibernate.batch_fetch_style"),
            BatchFetchStyle::class.java,
            tooltip = JpaInspectorBundle.message("spring.jpa.hibernate.batch_fetch_style.tooltip"),
            prompt = BatchFetchStyle.LEGACY.propertyValue,
            showIfPropertyValueExists = true
        )
    }

    /**
     * The title is the fixed string JPA Settings rather than a bundle message. The icon is
     * requested from the property file with flags 0 and is null when the source has no file.
     */
    override fun getPresentation() = InspectorModel.InfoPresentation("JPA Settings", null, propertySource.file?.getIcon(0))
}
