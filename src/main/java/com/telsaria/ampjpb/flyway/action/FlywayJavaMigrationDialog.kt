/*
 * A creation dialog for a Flyway Java-based migration class, reusing the shared class-and-package
 * dialog for its package and directory handling. The class-name field is pre-filled with a
 * generated versioned name, and a language selector is added when the base dialog needs one. On
 * confirmation the typed package and class name become a JavaMigrationModel, which FlywayCreator
 * writes into the selected directory in the chosen language.
 */
package com.telsaria.ampjpb.flyway.action

import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.flyway.FlywayCreator
import com.telsaria.ampjpb.flyway.FlywayHelper
import com.telsaria.ampjpb.flyway.JavaMigrationModel
import com.telsaria.ampjpb.help.JpaHelpConstants
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.msg.FlywayResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import javax.swing.JComponent

class FlywayJavaMigrationDialog(project: Project, directory: PsiDirectory) :
    ClassAndPackageCreationDialog<PsiFile>(
            project, directory,
            FlywayResourceBundle.message("flyway.java.based.migration")) {

    companion object {
        /**
         * Returned by getPackageRecentKey, so this dialog keeps its own history of recently used
         * packages.
         */
        const val RECENT_KEY = "FlywayJavaMigrationDialog.RecentKey"
    }

    init {
        init()
    }

    override fun setupComponents() {
        super.setupComponents()

        addLanguageSelectIfNeeded()
    }

    override fun setupTopPanel() {
        // The generated name is made usable as a class identifier by turning each dot and dash
        // into an underscore, so a name containing "1.2-3" would become "1_2_3".
        val versionedFileName = FlywayHelper.getInstance(project)
            .generateVersionedName(emptyList())
            .replace('.', '_')
            .replace('-', '_')
        classNameField.text = versionedFileName

        addComponent(EntityResourceBundle.title("EntityPropertiesPanel.className"), classNameField)
    }

    override fun getPackageRecentKey(): String {
        return RECENT_KEY
    }

    override fun getClassNameErrorMessage(): String {
        return FlywayResourceBundle.message("Validation.javaMigrationExists")
    }

    override fun getPreferredFocusedComponent(): JComponent? {
        return classNameField
    }

    override fun createResult(): PsiFile? {
        // Both values are taken exactly as they appear in the fields when the dialog is confirmed.
        val model = JavaMigrationModel(targetPackageField.text, classNameField.text)
        return FlywayCreator
            .getInstance(project)
            .createJavaMigrationFile(model, selectedDirectory, generationLanguage)
    }

    override fun getHelpId(): String {
        return JpaHelpConstants.Flyway.javaBasedMigrations
    }
}
