/*
 * Builds the inspector property table for one Spring data source, where every row edits a property
 * key formed by appending a suffix to propertiesPrefix. createPTableItems always starts with the
 * shared "Datasource" group from contributeDataSourceItems. It adds the Hikari pool group only
 * when the module's build system reports the Hikari dependency as resolved, so that check runs
 * again on every rebuild of the table. findDataSource works in the other direction: it maps a text
 * offset, or the caret of an open editor, to the property under it and then to the data source
 * that owns that key. The group's "edit" action uses that lookup to open EditDataSourceHandler.
 */
package com.telsaria.ampsbb.inspector.impl.properties.datasource

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampjpb.util.findExistingEditor
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.impl.properties.datasource.item.HikariTransactionIsolationItem
import com.telsaria.ampsbb.inspector.items.BooleanPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.validator.LongValidator
import com.telsaria.ampsbb.jpa.datasource.SpringDataSource
import com.telsaria.ampsbb.jpa.datasource.SpringDataSourceManager
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.msg.JpaInspectorBundle
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.psi.PsiElement
import com.telsaria.ampsbb.inspector.dsl.PTableItemsContainer
import com.telsaria.ampsbb.inspector.impl.properties.datasource.item.DriverClassNameItem
import com.telsaria.ampsbb.jpa.datasource.EditDataSourceHandler

/**
 * Inspector model for the data source whose properties share propertiesPrefix within
 * propertySource. The prefix carries no trailing dot, because every key below is built as
 * propertiesPrefix + ".suffix"; a prefix "p" therefore gives keys such as "p.url" and
 * "p.hikari.schema".
 */
class SpringDataSourceInspectorModel(
    propertySource: PropertySource,
    val propertiesPrefix: String
) : PropertySourceSpringInspectorModel(propertySource) {

    /**
     * Returns the PSI element of the first property, in propertySource order, whose key begins
     * with the prefix, or null when none does. This is a plain string prefix test with no dot, so
     * it is looser than the "prefix." match that findDataSource uses.
     */
    override fun getPsiElement(): PsiElement? =
        propertySource.properties.find { it.key.startsWith(propertiesPrefix) }?.psiElement

    /**
     * The groups are emitted in a fixed order: the datasource group comes first, then the optional
     * Hikari group. Inside the Hikari group, the rows appear in the order of the item calls below.
     */
    override fun createPTableItems(refreshHandler: () -> Unit): List<PTableItem<*>> {
        return buildPTableItems {
            contributeDataSourceItems(this@SpringDataSourceInspectorModel)

            // Evaluated each time the table is built, so adding or removing the Hikari dependency
            // shows up on the next rebuild without any cached state.
            if (hasHikariPool()) {
                group("Connection Pool (Hikari)", false) {

                    // -------------------------------------------------
                    // Connectivity & Lifecycle
                    // -------------------------------------------------
                    item(
                        BooleanPropertyPTableItem(
                            this@SpringDataSourceInspectorModel,
                            propertiesPrefix + ".hikari.auto-commit",
                            JpaInspectorBundle.message("hikari.auto-commit.name"),
                            true,
                            JpaInspectorBundle.message("hikari.auto-commit.tooltip"),
                        )
                    )

                    // The numeric Hikari rows all follow this pattern. They set emptyToNull =
                    // true, pass a trailing string argument, and attach a LongValidator with
                    // required = true in apply, so the validator is registered before the item is
                    // handed to the container.
                    item(
                        StringPropertyPTableItem(
                            this@SpringDataSourceInspectorModel,
                            propertiesPrefix + ".hikari.connection-timeout",
                            JpaInspectorBundle.message("hikari.connection-timeout.name"),
                            emptyToNull = true,
                            JpaInspectorBundle.message("hikari.connection-timeout.tooltip"),
                            "30000",
                        ).apply {
                            addValidator(LongValidator(required = true))
                        }
                    )

                    // Same shape as connection-timeout: a numeric row that is checked by its own
                    // LongValidator instance.
                    item(
                        StringPropertyPTableItem(
                            this@SpringDataSourceInspectorModel,
                            propertiesPrefix + ".hikari.idle-timeout",
                            JpaInspectorBundle.message("hikari.idle-timeout.name"),
                            emptyToNull = true,
                            JpaInspectorBundle.message("hikari.idle-timeout.tooltip"),
                            "600000",
                        ).apply {
                            addValidator(LongValidator(required = true))
                        }
                    )

                    // Numeric row with a LongValidator; its trailing string argument is "0", not a
                    // positive number.
                    item(
                        StringPropertyPTableItem(
                            this@SpringDataSourceInspectorModel,
                            propertiesPrefix + ".hikari.keepalive-time",
                            JpaInspectorBundle.message("hikari.keepalive-time.name"),
                            emptyToNull = true,
                            JpaInspectorBundle.message("hikari.keepalive-time.tooltip"),
                            "0",
                        ).apply {
                            addValidator(LongValidator(required = true))
                        }
                    )

                    // Numeric row, validated like the other timeout rows.
                    item(
                        StringPropertyPTableItem(
                            this@SpringDataSourceInspectorModel,
                            propertiesPrefix + ".hikari.max-lifetime",
                            JpaInspectorBundle.message("hikari.max-lifetime.name"),
                            emptyToNull = true,
                            JpaInspectorBundle.message("hikari.max-lifetime.tooltip"),
                            "1800000",
                        ).apply {
                            addValidator(LongValidator(required = true))
                        }
                    )

                    // -------------------------------------------------
                    // Connection Testing
                    // -------------------------------------------------
                    item(
                        StringPropertyPTableItem(
                            this@SpringDataSourceInspectorModel,
                            propertiesPrefix + ".hikari.connection-test-query",
                            JpaInspectorBundle.message("hikari.connection-test-query.name"),
                            emptyToNull = true,
                            JpaInspectorBundle.message("hikari.connection-test-query.tooltip"),
                            "none",
                        )
                    )

                    // -------------------------------------------------
                    // Pool Sizing
                    // -------------------------------------------------
                    item(
                        StringPropertyPTableItem(
                            this@SpringDataSourceInspectorModel,
                            propertiesPrefix + ".hikari.minimum-idle",
                            JpaInspectorBundle.message("hikari.minimum-idle.name"),
                            emptyToNull = true,
                            JpaInspectorBundle.message("hikari.minimum-idle.tooltip"),
                            "10",
                        ).apply {
                            // Minimum-idle and maximum-pool-size pass the same trailing string
                            // "10" and are validated independently. Nothing here checks one value
                            // against the other.
                            addValidator(LongValidator(required = true))
                        }
                    )

                    item(
                        StringPropertyPTableItem(
                            this@SpringDataSourceInspectorModel,
                            propertiesPrefix + ".hikari.maximum-pool-size",
                            JpaInspectorBundle.message("hikari.maximum-pool-size.name"),
                            emptyToNull = true,
                            JpaInspectorBundle.message("hikari.maximum-pool-size.tooltip"),
                            "10",
                        ).apply {
                            // Validated only as a long on its own; no cross-field rule ties it to
                            // minimum-idle.
                            addValidator(LongValidator(required = true))
                        }
                    )

                    // Free-text row: unlike the numeric rows, it gets no validator, so any string
                    // is accepted. The same applies to connection-test-query, catalog,
                    // connection-init-sql, driver-class-name and schema.
                    item(
                        StringPropertyPTableItem(
                            this@SpringDataSourceInspectorModel,
                            propertiesPrefix + ".hikari.pool-name",
                            JpaInspectorBundle.message("hikari.pool-name.name"),
                            emptyToNull = true,
                            JpaInspectorBundle.message("hikari.pool-name.tooltip"),
                            "auto-generated",
                        )
                    )

                    // -------------------------------------------------
                    // Failure & Health
                    // -------------------------------------------------
                    item(
                        StringPropertyPTableItem(
                            this@SpringDataSourceInspectorModel,
                            propertiesPrefix + ".hikari.initialization-fail-timeout",
                            JpaInspectorBundle.message("hikari.initialization-fail-timeout.name"),
                            emptyToNull = true,
                            JpaInspectorBundle.message("hikari.initialization-fail-timeout.tooltip"),
                            "1",
                        ).apply {
                            // Numeric row validated as a long; its trailing string argument is
                            // "1".
                            addValidator(LongValidator(required = true))
                        }
                    )

                    // Boolean rows pass false in the slot where auto-commit passes true. This
                    // group, allow-pool-suspension, read-only and register-mbeans all use false.
                    item(
                        BooleanPropertyPTableItem(
                            this@SpringDataSourceInspectorModel,
                            propertiesPrefix + ".hikari.isolate-internal-queries",
                            JpaInspectorBundle.message("hikari.isolate-internal-queries.name"),
                            false,
                            JpaInspectorBundle.message("hikari.isolate-internal-queries.tooltip"),
                        )
                    )

                    item(
                        BooleanPropertyPTableItem(
                            this@SpringDataSourceInspectorModel,
                            propertiesPrefix + ".hikari.allow-pool-suspension",
                            JpaInspectorBundle.message("hikari.allow-pool-suspension.name"),
                            false,
                            JpaInspectorBundle.message("hikari.allow-pool-suspension.tooltip"),
                        )
                    )

                    // -------------------------------------------------
                    // misc
                    // -------------------------------------------------
                    item(
                        BooleanPropertyPTableItem(
                            this@SpringDataSourceInspectorModel,
                            propertiesPrefix + ".hikari.read-only",
                            JpaInspectorBundle.message("hikari.read-only.name"),
                            false,
                            JpaInspectorBundle.message("hikari.read-only.tooltip"),
                        )
                    )

                    item(
                        BooleanPropertyPTableItem(
                            this@SpringDataSourceInspectorModel,
                            propertiesPrefix + ".hikari.register-mbeans",
                            JpaInspectorBundle.message("hikari.register-mbeans.name"),
                            false,
                            JpaInspectorBundle.message("hikari.register-mbeans.tooltip"),
                        )
                    )

                    // -------------------------------------------------
                    // JDBC Driver / Session Configuration
                    // -------------------------------------------------
                    item(
                        StringPropertyPTableItem(
                            this@SpringDataSourceInspectorModel,
                            propertiesPrefix + ".hikari.catalog",
                            JpaInspectorBundle.message("hikari.catalog.name"),
                            emptyToNull = true,
                            JpaInspectorBundle.message("hikari.catalog.tooltip"),
                            "driver default",
                        )
                    )

                    // Free-text row with no validator, like catalog above it.
                    item(
                        StringPropertyPTableItem(
                            this@SpringDataSourceInspectorModel,
                            propertiesPrefix + ".hikari.connection-init-sql",
                            JpaInspectorBundle.message("hikari.connection-init-sql.name"),
                            emptyToNull = true,
                            JpaInspectorBundle.message("hikari.connection-init-sql.tooltip"),
                            "none",
                        )
                    )

                    // This key sits under ".hikari." and is separate from the ".driver-class-name"
                    // key that DriverClassNameItem edits in the datasource group, so the two rows
                    // edit two different properties.
                    item(
                        StringPropertyPTableItem(
                            this@SpringDataSourceInspectorModel,
                            propertiesPrefix + ".hikari.driver-class-name",
                            JpaInspectorBundle.message("hikari.driver-class-name.name"),
                            emptyToNull = true,
                            JpaInspectorBundle.message("hikari.driver-class-name.tooltip"),
                            "none",
                        )
                    )

                    // Unlike its neighbours, this item receives only the model: no key, label,
                    // tooltip or validator is supplied at this call site.
                    item(
                        HikariTransactionIsolationItem(
                            this@SpringDataSourceInspectorModel
                        )
                    )

                    // Numeric row validated as a long, like the timeouts earlier in the group.
                    item(
                        StringPropertyPTableItem(
                            this@SpringDataSourceInspectorModel,
                            propertiesPrefix + ".hikari.validation-timeout",
                            JpaInspectorBundle.message("hikari.validation-timeout.name"),
                            emptyToNull = true,
                            JpaInspectorBundle.message("hikari.validation-timeout.tooltip"),
                            "5000",
                        ).apply {
                            addValidator(LongValidator(required = true))
                        }
                    )

                    // Numeric row validated as a long; its trailing string argument is "0", the
                    // same as keepalive-time.
                    item(
                        StringPropertyPTableItem(
                            this@SpringDataSourceInspectorModel,
                            propertiesPrefix + ".hikari.leak-detection-threshold",
                            JpaInspectorBundle.message("hikari.leak-detection-threshold.name"),
                            emptyToNull = true,
                            JpaInspectorBundle.message("hikari.leak-detection-threshold.tooltip"),
                            "0",
                        ).apply {
                            addValidator(LongValidator(required = true))
                        }
                    )

                    item(
                        StringPropertyPTableItem(
                            this@SpringDataSourceInspectorModel,
                            propertiesPrefix + ".hikari.schema",
                            JpaInspectorBundle.message("hikari.schema.name"),
                            emptyToNull = true,
                            JpaInspectorBundle.message("hikari.schema.tooltip"),
                            "driver default",
                        )
                    )
                }
            }
        }
    }

    /**
     * Resolves which data source a text position belongs to, returning null at the first step that
     * fails. An explicit offset wins; otherwise the caret of an already open editor for the file
     * is used, and if there is neither, the result is null. The property match grows each
     * element's range by one character on both sides. For an element spanning 10..20, offsets 9
     * through 21 all match, so a caret just before or just after the text still counts.
     */
    fun findDataSource(offset: Int? = null): SpringDataSource? {
        val psiFile = propertySource.file
        // Without an explicit offset, fall back to the caret position of an open editor
        val existOffset = offset ?: psiFile?.findExistingEditor()?.caretModel?.offset ?: return null
        // The first property in source order whose grown range contains the offset wins. This
        // matters when the grown ranges of adjacent properties overlap by a character.
        val property = propertySource.properties.find {
            it.psiElement?.textRange?.grown(1)?.containsOffset(existOffset) == true
        } ?: return null

        // Data sources are collected from the file's module, not from this model. A file that
        // belongs to no module therefore yields null even when a property matched.
        val dataSourceManager = SpringDataSourceManager.getInstance(project)
        val module = ModuleUtilCore.findModuleForFile(psiFile) ?: return null
        // The trailing dot stops one prefix from matching a longer sibling. For example, key
        // "a.b.url" matches prefix "a.b" but not prefix "a.bc"; if several prefixes match, the
        // first one in the collected list is returned.
        return dataSourceManager.collectDataSources(module)
            .find { property.key.startsWith("${it.propertiesPrefix}.") }
    }

    /**
     * Runs inside a read action because it resolves the file's module and queries the build-system
     * model. The labelled early return yields false when the file has no module. A missing
     * build-system module or an unresolved Hikari dependency also gives false.
     */
    private fun hasHikariPool(): Boolean {
        return runReadAction {
            BuildSystemModuleProvider
                .getBuildSystemModule(ModuleUtilCore.findModuleForFile(propertySource.file) ?: return@runReadAction false)
                ?.hasResolvedDependency(CandidateDependencies.Misc.hikari)
                ?: false
        }
    }

    /**
     * The title is the fixed text "Spring Data Source" and the subtitle is the prefix, so two data
     * sources in one file are told apart only by their prefixes. The icon comes from the property
     * file and is null when there is no file.
     */
    override fun getPresentation(): InspectorModel.InfoPresentation {
        return InspectorModel.InfoPresentation("Spring Data Source", propertiesPrefix, propertySource.file?.getIcon(0))
    }
}

/**
 * Written as an extension on PTableItemsContainer so other table builders can add the same
 * datasource rows for a given model. The optional offset is forwarded to findDataSource by the
 * edit action. Inside this file it is omitted, so the caret position is used instead.
 */
internal fun PTableItemsContainer.contributeDataSourceItems(
    model: SpringDataSourceInspectorModel,
    offset: Int? = null
) {
    // Every key in this group is built directly under model.propertiesPrefix, with no ".hikari."
    // segment.
    group("Datasource") {

        // The data source is looked up only when the action is invoked, not when the table is
        // built. If no data source is found at that moment, the action returns without doing
        // anything.
        withCreateAction("edit") {
            val dataSource = model.findDataSource(offset)
                ?: return@withCreateAction

            EditDataSourceHandler(dataSource).run()
        }

        // The url, username, name, jndi-name and embedded-database-connection rows pass the
        // tooltip by name. That leaves every parameter between the label and the tooltip at its
        // default.
        item(
            StringPropertyPTableItem(
                model,
                model.propertiesPrefix + ".url",
                JpaInspectorBundle.message("url.name"),
                tooltip = JpaInspectorBundle.message("url.tooltip")
            )
        )
        item(
            StringPropertyPTableItem(
                model,
                model.propertiesPrefix + ".username",
                JpaInspectorBundle.message("username.name"),
                tooltip = JpaInspectorBundle.message("username.tooltip")
            )
        )
        // The password row passes false positionally in the slot that the Hikari rows name
        // emptyToNull. It is the only row in this group that sets that flag explicitly.
        item(
            StringPropertyPTableItem(
                model,
                model.propertiesPrefix + ".password",
                JpaInspectorBundle.message("password.name"),
                false,
                JpaInspectorBundle.message("password.tooltip")
            )
        )
        item(
            StringPropertyPTableItem(
                model,
                model.propertiesPrefix + ".name",
                JpaInspectorBundle.message("datasource-name.name"),
                tooltip = JpaInspectorBundle.message("datasource-name.tooltip")
            )
        )
        item(
            StringPropertyPTableItem(
                model,
                model.propertiesPrefix + ".jndi-name",
                JpaInspectorBundle.message("jndi-name.name"),
                tooltip = JpaInspectorBundle.message("jndi-name.tooltip")
            )
        )
        // The only boolean row in this group; it passes true in the same slot as
        // hikari.auto-commit.
        item(
            BooleanPropertyPTableItem(
                model,
                model.propertiesPrefix + ".generate-unique-name",
                JpaInspectorBundle.message("generate-unique-name.name"),
                true,
                JpaInspectorBundle.message("generate-unique-name.tooltip")
            )
        )
        item(
            StringPropertyPTableItem(
                model,
                model.propertiesPrefix + ".embedded-database-connection",
                JpaInspectorBundle.message("embedded-database-connection.name"),
                tooltip = JpaInspectorBundle.message("embedded-database-connection.tooltip")
            )
        )
        // Takes the key first and the model second, the reverse of the other item constructors in
        // this file. The key is the top-level ".driver-class-name" key, not the Hikari one.
        item(
            DriverClassNameItem(model.propertiesPrefix + ".driver-class-name", model)
        )
    }
}
