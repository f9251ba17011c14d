/*
 * Extension point through which plugins contribute settings pages, where a factory may return null
 * to add no page for a module.
 */
package com.telsaria.ampsbb.settings

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module

interface SettingsSectionFactory {
    fun createSection(module: Module): SettingsSection?
    val title: String

    companion object {
        val EP_NAME = ExtensionPointName.create<SettingsSectionFactory>("com.telsaria.ampsbb.settingsSectionFactory")
    }
}
