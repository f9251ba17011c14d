package com.telsaria.ampsbb.ui

import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.properties.PropertySource
import com.intellij.openapi.module.Module
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ComboboxSpeedSearch

class PropertySourceComboBox(module: Module, includeTests: Boolean) : ComboBox<PropertySource>() {

    init {
        val sources = loadPropertySources(module, includeTests)

        for (propertySource in sources) {
            addItem(propertySource)
        }

        // A trailing null item lets the user choose no property source.
        addItem(null)

        renderer = PropertySource.getRenderer()
        setSwingPopup(false)
        ComboboxSpeedSearch.installSpeedSearch(this) { item: PropertySource? ->
            item?.visibleName
        }

        // The first sorted source is preselected; with no sources the selection is null.
        selectedItem = sources.firstOrNull()
    }

    private fun loadPropertySources(module: Module, includeTests: Boolean): List<PropertySource> {
        val propertiesManager = PropertiesManager.getInstance(module.project)
        return propertiesManager
            .loadPropertySources(module, includeTests)
            .filter { it.file != null }
            .sortedBy { it.file!!.name.split(".").firstOrNull() }
    }
}
