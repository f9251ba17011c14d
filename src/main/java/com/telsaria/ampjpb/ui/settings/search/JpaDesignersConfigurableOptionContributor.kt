/*
 * Makes the designers settings page findable through the IDE settings search. Each label in
 * options is resolved from the settings bundle, so searches match the text in the current UI
 * language. processOptions registers every label as both the searched text and the hit, and all of
 * them point at the page with JpaDesignersConfigurable's ID and display name.
 */
package com.telsaria.ampjpb.ui.settings.search

import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampjpb.ui.settings.JpaDesignersConfigurable
import com.intellij.ide.ui.search.SearchableOptionContributor
import com.intellij.ide.ui.search.SearchableOptionProcessor

open class JpaDesignersConfigurableOptionContributor : SearchableOptionContributor() {

    /**
     * Open so a subclass can replace the whole list. Each entry is looked up in the bundle once,
     * when the contributor is constructed.
     */
    open val options: List<String> = listOf(
            SettingsResourceBundle.message("view.mode"),
            SettingsResourceBundle.message("view.mode.extensive"),
            SettingsResourceBundle.message("view.mode.minimalistic"),
            SettingsResourceBundle.message("view.mode.custom"),

            SettingsResourceBundle.message("jpa.structure"),
            SettingsResourceBundle.message("designers"),
            SettingsResourceBundle.message("inspector.tool.window"),
            SettingsResourceBundle.message("palette.tool.window"),
            SettingsResourceBundle.message("editor.toolbar"),

            SettingsResourceBundle.message("designers.entity"),
            SettingsResourceBundle.message("designers.changelog"),
            SettingsResourceBundle.message("designers.repository"),
            SettingsResourceBundle.message("designers.sql"),

            SettingsResourceBundle.message("structure.mode.separate"),
            SettingsResourceBundle.message("structure.mode.unified"),
            SettingsResourceBundle.message("structure.mode.project"),
            SettingsResourceBundle.message("structure.mode.none")
    )

    override fun processOptions(processor: SearchableOptionProcessor) {
        // The path is null and the last argument is false, so each label is stored without a
        // settings path and without stemming, matching the words as written.
        options.forEach { processor.addOptions(it, null, it, JpaDesignersConfigurable.ID, JpaDesignersConfigurable.DISPLAY_NAME, false) }
    }
}
