/*
 * Collects the name, package, source root and language for a new security configuration class, and
 * returns them with a bean name as a NewSecurityClassInfo. The base dialog drives the flow.
 * setupComponents fills the form with a class name not yet used in the package. createResult then
 * reads the fields and derives a bean name not yet taken in the directory's module.
 */
package com.telsaria.ampsbb.facet.security.dialog

import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import java.awt.Dimension
import javax.swing.JComponent

class CreateSecurityClassDialog(
        project: Project,
        psiDirectory: PsiDirectory,
        private val defaultClassName: String = "WebSecurityConfiguration",
        private val defaultBeanName: String = "",
        title: String = SpringBundle.message("new.security.configuration"),
        private val fieldCaption: String = SpringBundle.title("configuration.class"),
        private val typeClass: String = "Configuration"
)
    : ClassAndPackageCreationDialog<ClassInfo>(project, psiDirectory, title) {

    /**
     * Resolved on first use only, which happens only when a bean name has to be checked.
     */
    private val beanSearch: BeanSearch by lazy { BeanSearch.getInstance(project) }
    private val securityService: SecurityService by lazy { SecurityService.getInstance(project) }

    init {
        // Set before init() so the setting is already in place when the base dialog builds its
        // layout.
        isAddSeparator = false
        init()
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return classNameField
    }

    override fun createResult(): ClassInfo {
        val className = classNameField.getText()
        val beanName = generateUniqueBeanName(defaultBeanName)
        val targetDirectory = selectedDirectory
        return NewSecurityClassInfo(className, beanName, targetDirectory, generationLanguage)
    }

    /**
     * Left empty so no top panel is added above the fields.
     */
    override fun setupTopPanel() {
    }

    override fun getInitialSize(): Dimension {
        return Dimension(500, -1)
    }

    override fun getClassNameErrorMessage(): String {
        return SpringBundle.message("configuration.already.exists.error", typeClass)
    }

    override fun setupComponents() {
        // Added before the base components so the class name field comes first in the form.
        addComponent(fieldCaption, classNameField)
        super.setupComponents()
        // Starts from the default name, adjusted by generateUniqueName against the current
        // package.
        classNameField.text = generateUniqueName(packageName, defaultClassName)
        addLanguageSelectIfNeeded()
    }

    /**
     * Returns the default unchanged when there is no module, when the default is blank, or when no
     * bean has that name. Otherwise it tries suffixes from 1 up: with "securityBean" and
     * "securityBean1" taken, it returns "securityBean2".
     */
    private fun generateUniqueBeanName(defaultBeanName: String): String {
        val directoryModule = directory.module()
        if (directoryModule == null) {
            return defaultBeanName
        }
        if (defaultBeanName.isBlank()) {
            return defaultBeanName
        }
        if (!beanAlreadyExists(directoryModule, defaultBeanName)) {
            return defaultBeanName
        }
        // Append an increasing number until no bean with that name exists
        var counter = 1
        // The post-increment uses 1 for the first attempt and leaves counter at 2 for the loop.
        var newBeanName = defaultBeanName + counter++
        while (beanAlreadyExists(directoryModule, newBeanName)) {
            newBeanName = defaultBeanName + counter++
        }
        return newBeanName
    }

    private fun beanAlreadyExists(module: Module, defaultBeanName: String): Boolean {
        // Without modern security no name counts as taken, so generateUniqueBeanName keeps the
        // default.
        if (!securityService.isModernSecurity()) {
            return false
        }
        // Scans every bean in the module's scope, once per candidate name.
        return beanSearch.queryAllBeans(module.moduleScope).any { it.beanName == defaultBeanName }
    }

    override fun addSourceRootAndPackage() {
        addComponent(EntityResourceBundle.title("EntityPropertiesPanel.packageName"), targetPackageField, "TARGET_PACKAGE")
        addComponent(EntityResourceBundle.title("source.root"), sourceRootField, "DESTINATION_FOLDER")
    }

    override fun getPackageRecentKey(): String {
        return RECENT_KEY
    }

    companion object {
        /**
         * Returned by getPackageRecentKey so this dialog keeps its own package history apart from
         * other dialogs.
         */
        private const val RECENT_KEY = "CreateSecurityClassDialog.RecentsKey"
    }

}
