/*
 * Renders OauthProvider list cells by lowercasing the value's name, looking up the default
 * presentation for it, and showing that presentation's name and icon.
 */
package com.telsaria.ampsbb.facet.security.wizard.steps

import com.telsaria.ampsbb.facet.security.OauthProvider
import com.telsaria.ampsbb.security.oauth.DefaultOauthPresentations
import com.intellij.ui.ColoredListCellRenderer
import javax.swing.JList

class OauthProviderRenderer : ColoredListCellRenderer<OauthProvider>() {
    override fun customizeCellRenderer(
        list: JList<out OauthProvider>,
        value: OauthProvider?,
        index: Int,
        selected: Boolean,
        hasFocus: Boolean
    ) {
        // For a null value, nothing is appended and no icon is set.
        if (value != null) {
            // For example, a value named GOOGLE is looked up as google.
            val lowerValue = value.name.lowercase()

            val presentation = DefaultOauthPresentations.providerPresentation(lowerValue)
            append(presentation.name)
            icon = presentation.icon
        }
    }

}
