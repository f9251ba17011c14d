/*
 * Combo box of Spring Boot modules, with UI DSL helpers that add it to a form row and keep its
 * selection in two-way sync with an observable property. The sync uses selectModule() and a guard
 * flag so that a change from either side is applied once.
 */
package com.telsaria.ampsbb.docker.util

import com.telsaria.ampsbb.structure.ModuleProvider.SpringBootModule
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.CollectionComboBoxModel
import com.telsaria.ampsbb.structure.ModuleProvider
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.util.whenItemSelected
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import java.util.concurrent.atomic.AtomicBoolean

class ApplicationModuleComboBox(project: Project, applicationModules: List<SpringBootModule>) : ComboBox<SpringBootModule>(CollectionComboBoxModel(applicationModules)) {

	private val myModel: CollectionComboBoxModel<SpringBootModule?>

	init {
		myModel = model as CollectionComboBoxModel<SpringBootModule?>
		renderer = ApplicationModuleCellRenderer()
	}

	/**
	 * Compares by the wrapped module rather than by instance, so an equal module from another
	 * SpringBootModule selects the list entry; with no match, the selection becomes null.
	 */
	fun selectModule(module: SpringBootModule?) {
		val foundModule: SpringBootModule? = myModel.getItems()
			.firstOrNull { it?.module == module?.module }
		selectedItem = foundModule
	}
}

/**
 * Uses the Spring Boot class name when there is one, otherwise the module name.
 */
fun SpringBootModule.applicationName() : String = this.springBootClass?.name ?: this.module.name

/**
 * By default, lists the provider's current application modules sorted by display name.
 */
fun Row.applicationModulesComboBox(project: Project, applicationModules: List<SpringBootModule> = ModuleProvider.getInstance(project).getApplicationModulesImmediately().sortedBy { it.applicationName() }): Cell<ApplicationModuleComboBox> {
    return cell(ApplicationModuleComboBox(project, applicationModules));
}

fun Cell<ApplicationModuleComboBox>.bindModule(property: ObservableMutableProperty<SpringBootModule?>): Cell<ApplicationModuleComboBox> {
    return applyToComponent {
        // Prevents the property and the combo box selection from updating each other in a loop
        val mutex = AtomicBoolean()
        // Copies the property's current value into the combo box before any listeners exist.
        selectModule(property.get())

        property.afterChange {
            // When the property changes, selectModule() fires the item listener, which finds the
            // flag taken and skips writing the same value back.
            if (mutex.compareAndSet(false, true)) {
                try {
                    selectModule(it)
                } finally {
                    mutex.set(false)
                }
            }
        }

        // A user selection writes the property while holding the flag, so its afterChange callback
        // does not re-select.
        whenItemSelected {
            if (mutex.compareAndSet(false, true)) {
                try {
                    property.set(it)
                } finally {
                    mutex.set(false)
                }
            }
        }
    }
}
