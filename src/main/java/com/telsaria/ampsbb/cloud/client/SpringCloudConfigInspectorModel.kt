/*
 * Builds the inspector table of Spring Cloud Config client properties for one property source and
 * supplies its title and icon. createPTableItems feeds item and group calls to the
 * buildPTableItems builder. Each row gets this model, a property key, a localized label and
 * tooltip from SpringCloudBundle, and sometimes a default value or prompt. The authentication rows
 * go into a nested group after the top-level rows. getPresentation is separate from the rows and
 * only gives the panel's header.
 */
package com.telsaria.ampsbb.cloud.client

import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.ui.toolwindow.inspector.item.InspectorModel
import com.telsaria.ampsbb.cloud.msg.SpringCloudBundle
import com.telsaria.ampsbb.inspector.dsl.buildPTableItems
import com.telsaria.ampsbb.inspector.items.BooleanPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.IntPropertyPTableItem
import com.telsaria.ampsbb.inspector.items.PropertySourceSpringInspectorModel
import com.telsaria.ampsbb.inspector.items.StringPropertyPTableItem
import com.telsaria.ampsbb.util.SpringIcons

/**
 * Inspector for Spring Cloud Config client properties of one property source. Rows appear in the
 * order they are added here.
 */
class SpringCloudConfigInspectorModel(source: PropertySource) : PropertySourceSpringInspectorModel(source) {

    /**
     * refreshHandler is not used when building these rows.
     */
    override fun createPTableItems(refreshHandler: () -> Unit) = buildPTableItems {
        // The fourth argument is the default shown when the property is unset: true here.
        item(BooleanPropertyPTableItem(
            this@SpringCloudConfigInspectorModel,
            "spring.cloud.config.enabled",
            SpringCloudBundle.message("spring.cloud.config.enabled"),
            true,
            SpringCloudBundle.message("spring.cloud.config.enabled.tooltip")
        ))
        // No default or prompt is passed, so this row is the only one among the top-level string
        // rows with neither a defaultValue nor a tooltip-only difference from the label row below;
        // it relies on the item's own parameter defaults.
        item(StringPropertyPTableItem(
            this@SpringCloudConfigInspectorModel,
            "spring.config.import",
            SpringCloudBundle.message("spring.config.import"),
            tooltip = SpringCloudBundle.message("spring.config.import.tooltip")
        ))
        // The default is built by joining two strings, giving "185000".
        item(IntPropertyPTableItem(
            this@SpringCloudConfigInspectorModel,
            "spring.cloud.config.request-read-timeout",
            SpringCloudBundle.message("spring.cloud.config.requestReadTimeout"),
            tooltip = SpringCloudBundle.message("spring.cloud.config.requestReadTimeout.tooltip"),
            prompt = "18" + "5000",
        ))
        // The prompt is passed as a String, "10000", even though this is an int row. Keep it
        // parseable as an int so it matches what the row edits, as with the read-timeout prompt
        // above.
        item(IntPropertyPTableItem(
            this@SpringCloudConfigInspectorModel,
            "spring.cloud.config.request-connect-timeout",
            SpringCloudBundle.message("spring.cloud.config.requestConnectTimeout"),
            tooltip = SpringCloudBundle.message("spring.cloud.config.requestConnectTimeout.tooltip"),
            prompt = "10000",
        ))
        // Shows "application" when spring.cloud.config.name is unset.
        item(StringPropertyPTableItem(
            this@SpringCloudConfigInspectorModel,
            "spring.cloud.config.name",
            SpringCloudBundle.message("spring.cloud.config.name"),
            tooltip = SpringCloudBundle.message("spring.cloud.config.name.tooltip"),
            defaultValue = "application"
        ))
        // Unlike the name row above, no defaultValue is given, so nothing is shown in place of an
        // unset label beyond what the item itself supplies.
        item(StringPropertyPTableItem(
            this@SpringCloudConfigInspectorModel,
            "spring.cloud.config.label",
            SpringCloudBundle.message("spring.cloud.config.label"),
            tooltip = SpringCloudBundle.message("spring.cloud.config.label.tooltip")
        ))
        // The positional fourth argument, true, is the default shown when allow-override is unset.
        // Moving it would shift the tooltip into the wrong parameter.
        item(BooleanPropertyPTableItem(
            this@SpringCloudConfigInspectorModel,
            "spring.cloud.config.allow-override",
            SpringCloudBundle.message("spring.cloud.config.allowOverride"),
            true,
            SpringCloudBundle.message("spring.cloud.config.allowOverride.tooltip")
        ))
        // Defaults to false. allow-override above defaults to true, so the two defaults differ.
        item(BooleanPropertyPTableItem(
            this@SpringCloudConfigInspectorModel,
            "spring.cloud.config.override-none",
            SpringCloudBundle.message("spring.cloud.config.overrideNone"),
            false,
            SpringCloudBundle.message("spring.cloud.config.overrideNone.tooltip")
        ))
        // Defaults to true, like allow-override. Of the boolean rows added here, only
        // override-none defaults to false.
        item(BooleanPropertyPTableItem(
            this@SpringCloudConfigInspectorModel,
            "spring.cloud.config.override-system-properties",
            SpringCloudBundle.message("spring.cloud.config.overrideSystemProperties"),
            true,
            SpringCloudBundle.message("spring.cloud.config.overrideSystemProperties.tooltip")
        ))
        // The username, password and token rows sit under one authentication group. Each is a
        // plain string row.
        group(SpringCloudBundle.message("spring.cloud.config.authentication")) {
            // Because this row is inside the group block, the builder places it under the
            // authentication heading rather than at the top level. The property key keeps the
            // spring.cloud.config prefix.
            item(StringPropertyPTableItem(
                this@SpringCloudConfigInspectorModel,
                "spring.cloud.config.username",
                SpringCloudBundle.message("spring.cloud.config.username"),
                tooltip = SpringCloudBundle.message("spring.cloud.config.username.tooltip"),
            ))
            // The property key and the message key are the same string here. The timeout and
            // override rows instead use camelCase message keys that differ from their property
            // keys.
            item(StringPropertyPTableItem(
                this@SpringCloudConfigInspectorModel,
                "spring.cloud.config.password",
                SpringCloudBundle.message("spring.cloud.config.password"),
                tooltip = SpringCloudBundle.message("spring.cloud.config.password.tooltip"),
            ))
            // This is the last item added, so it is the final row of the table and closes the
            // authentication group.
            item(StringPropertyPTableItem(
                this@SpringCloudConfigInspectorModel,
                "spring.cloud.config.token",
                SpringCloudBundle.message("spring.cloud.config.token"),
                tooltip = SpringCloudBundle.message("spring.cloud.config.token.tooltip"),
            ))
        }
    }

    /**
     * The second argument is null, so only the title and icon are supplied.
     */
    override fun getPresentation() =
        InspectorModel.InfoPresentation(SpringCloudBundle.message("spring.cloud.config"), null, SpringIcons.Configurations.springBootModuleIcon)
}
