/*
 * Makes the captions of the bean injection and completion settings findable through Settings
 * search. Each localized caption is registered as its own search hit and points at the
 * configurable with the given id, shown under IoCConfigurable's display name.
 */
package com.telsaria.ampsbb.settings.search

import com.telsaria.ampintellij.msg.ToolWindowResourceBundle
import com.telsaria.ampjpb.msg.SettingsResourceBundle
import com.telsaria.ampsbb.settings.configurable.IoCConfigurable
import com.intellij.ide.ui.search.SearchableOptionContributor
import com.intellij.ide.ui.search.SearchableOptionProcessor

class JpaIoCConfigurableOptionContributor : SearchableOptionContributor() {

    override fun processOptions(processor: SearchableOptionProcessor) {
        val options = arrayOf(
            SettingsResourceBundle.message("smart.bean.injection"),
            SettingsResourceBundle.message("default.beans.inject.strategy"),
            ToolWindowResourceBundle.message("enable.completion"),
            SettingsResourceBundle.message("smart.completion.availability.enableExisting.caption"),
            SettingsResourceBundle.message("smart.completion.availability.enableCreation.caption")
        ).toList()
        // The caption serves as both the searchable text and the hit. The path is null, and the
        // final false turns off stemming.
        options.forEach { option ->
            processor.addOptions(option, null, option, "com.telsaria.ampsbb.spring.prototype", IoCConfigurable.Constants.DISPLAY_NAME, false)
        }
    }
}
