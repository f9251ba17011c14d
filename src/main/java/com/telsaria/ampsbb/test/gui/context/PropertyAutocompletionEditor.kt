/*
 * Supplies the choices for an autocompleting property-key combo box. It merges configuration
 * property names found in the module's scope with keys loaded from the module's property sources.
 */
package com.telsaria.ampsbb.test.gui.context

import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.sdeditor.JpaAutoCompleteComboboxEditorWithActions
import com.telsaria.ampsbb.properties.configuration.SpringConfigurationPropertiesSearch
import com.intellij.openapi.module.Module

class PropertyAutocompletionEditor(val module: Module)
    : JpaAutoCompleteComboboxEditorWithActions(module.project) {

    override fun prepareTextVariants(): List<String> {
        // LinkedHashSet drops duplicate keys and keeps first-seen order, so configuration property
        // names come first, followed by any source keys not already present.
        val keys = LinkedHashSet<String>()
        SpringConfigurationPropertiesSearch.getInstance(project).getAllProperties(module.getModuleWithDependenciesAndLibrariesScope(false)).mapTo(keys) { it.name }

        PropertiesManager.getInstance(project)
                .loadPropertySources(module, false)
                .flatMap { it.properties }
                .map { it.key }
                .forEach { keys.add(it) }

        // The list is rebuilt from both searches on every call.
        return keys.toList()
    }
}
