/*
 * Adds a warning label to a UI DSL row for validation messages. Its text is bound to the given
 * property, and its visibility follows whether that text is empty, so callers show or clear a
 * warning just by setting the property.
 */
package com.telsaria.ampsbb.facet.security.dialog.requests

import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsConfigurable.Companion.WARNING_ICON
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.bindText
import org.jetbrains.annotations.Nls
import javax.swing.JLabel

internal fun Row.validationLabel(messageGraphProp: GraphProperty<@Nls String>): Cell<JLabel> {
    // The placeholder text is replaced by the bound message; the label stays hidden until that
    // message is non-empty.
    return label("Non-visible")
            .applyToComponent {
                icon = WARNING_ICON
                isVisible = false
                // Visibility follows each change, so an empty message hides the label again.
                messageGraphProp.afterChange { validationMsg -> isVisible = validationMsg.isNotEmpty() }
            }
            .bindText(messageGraphProp)
}
