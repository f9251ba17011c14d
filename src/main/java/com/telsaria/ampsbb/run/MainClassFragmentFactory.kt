/*
 * Builds the main class editor fragment of a Spring Boot run configuration. The reset step copies
 * mainClassName into the field, showing null as empty. The apply step trims the text and stores
 * it, so "  com.example.App " is saved as "com.example.App".
 */
package com.telsaria.ampsbb.run

import com.intellij.execution.application.ClassEditorField
import com.intellij.execution.ui.ClassBrowser
import com.intellij.execution.ui.ModuleClasspathCombo
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.SettingsEditorFragmentType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Predicates

class MainClassFragmentFactory(private val project: Project) {

    /**
     * The main class field: a class reference field whose browser offers the classes with a main
     * method of the module selected in the combo. Only the template (default settings), which has no
     * main class of its own, lets the field be removed.
     */
    fun createMainClass(moduleClasspathCombo: ModuleClasspathCombo, isDefaultSettings: Boolean) = run {
        // The module is read through lambdas each time they are called, so the browser always
        // lists classes of the module currently selected in the combo, not the module selected
        // when the field was built.
        val mainClass = ClassEditorField.createClassField(
                project,
                { moduleClasspathCombo.selectedModule },
                null,
                ClassBrowser.AppClassBrowser<ClassEditorField>(project) { moduleClasspathCombo.selectedModule }
        )
        // A blank field clears the main class.
        SettingsEditorFragment<SpringBootRunConfiguration, ClassEditorField>(
                "mainClass",
                "Main class",
                "Java",
                mainClass,
                SettingsEditorFragmentType.EDITOR,
                { run: SpringBootRunConfiguration, field: ClassEditorField ->
                    field.text = run.mainClassName ?: ""
                },
                { run, field ->
                    run.mainClassName = field.text.trim().ifBlank { null }
                },
                Predicates.alwaysTrue()
        ).apply {
            // Outside the template, the fragment is always shown and cannot be hidden.
            isRemovable = isDefaultSettings
            hint = "Class with the main method that starts the application"
        }
    }
}
