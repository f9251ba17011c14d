package com.telsaria.ampsbb.docker.util

import com.telsaria.ampsbb.structure.ModuleProvider.SpringBootModule
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.CollectionComboBoxModel

class ApplicationModuleComboBox(project: Project, applicationModules: List<SpringBootModule>) : ComboBox<SpringBootModule>(CollectionComboBoxModel(applicationModules)) {

	private val myModel: CollectionComboBoxModel<SpringBootModule?>

	init {
		// The cast is to the model passed to the constructor, a CollectionComboBoxModel, so it
		// holds for this class.
		myModel = model as CollectionComboBoxModel<SpringBootModule?>
		renderer = ApplicationModuleCellRenderer()
	}

	fun selectModule(module: SpringBootModule?) {
		val foundModule: SpringBootModule? = myModel.getItems()
			.firstOrNull { it?.module == module?.module }
		selectedItem = foundModule
	}
}
