/*
 * Shows a dialog that wraps a SecurityProviderConfigurable: the configurable's component fills the
 * panel, and an optional required "Configuration class" combo box can appear above it. The combo
 * box lists the module's security configuration classes and has a button that opens
 * CreateSecurityClassDialog. Its selection is kept in sync both ways with the classInfo graph
 * property, which starts from the initial model. Validation merges the dialog's own checks with
 * the configurable's. Commit applies the configurable, and the configurable is disposed together
 * with the dialog.
 */
package com.telsaria.ampsbb.facet.security.action

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampintellij.util.capitalizeWords
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampintellij.util.replaceNonAlphaNumeric
import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampsbb.action.guessAppDir
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.dialog.CreateSecurityClassDialog
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityProviderConfigurable
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.service.security.SecurityService
import com.telsaria.ampsbb.ui.create.clazz.ClassComboBoxWithAddButton
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiClass
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import java.awt.Dimension
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JComponent

class SecurityConfigurationDialog(
        project: Project,
        val configurable: SecurityProviderConfigurable<*>,
        val securityConfigurationContext: SecurityConfigurationContext,
        val isConfigurationClassRequired: Boolean = true
) : HDialogWrapper(project), Disposable {

    private val graph = PropertyGraph()
    /**
     * This must stay above the init block: init() builds the panel, which binds to classInfo, so
     * the property has to exist first.
     */
    val classInfo = graph.property(initialModel.configurationContext.classInfo)

    init {
        init()
        // The configurable becomes a child disposable of the dialog, so disposing the dialog also
        // disposes it.
        Disposer.register(this, configurable)
        title = configurable.displayName
    }

    /**
     * A fresh model is built from the context on every read. Nothing caches it.
     */
    val initialModel: SpringSecurityConfigurationModel
        get() = SpringSecurityConfigurationModel(
                securityConfigurationContext
        )

    override fun createCenterPanel(): JComponent {
        // When the configurable returns no component, only the class row is shown.
        var configurablePanel: JComponent? = configurable.createComponent()

        val panel = panel {
            if (isConfigurationClassRequired) {
                row("Configuration class") {
                    classComboBox(this, securityConfigurationContext.module)
                            .bind(classInfo)
                            .align(AlignX.FILL)
                            .validationInfo {
                                // continuousValidation returns true, so this check reruns while
                                // the user edits. An empty combo box therefore shows the error at
                                // once.
                                if (it.selectedItem == null) {
                                    error("Is required")
                                } else null

                            }
                }
            }
            configurablePanel?.let { p -> row { cell(p).align(Align.FILL) }.resizableRow() }
        }.apply {
            preferredSize = Dimension(700, -1)
        }

        return panel
    }

    override fun continuousValidation(): Boolean {
        return true
    }

    override fun commit() {
        super.commit()
        // The configurable is applied only after the parent commit has run.
        configurable.apply()
    }

    private fun classComboBox(row: Row, module: Module): Cell<ClassComboBoxWithAddButton> {
        val project = module.project
        // Configurations in module scope are kept only if SecurityService recognises them as
        // security configurations.
        val configurations = BeanSearch.getInstance(project).queryConfigurations(module.moduleScope)
                .filter { it.isSecurityConfiguration() }

        val configurationClass = configurations.firstOrNull()
        // The target directory is tried in order: the guessed application directory, then the
        // first source root that resolves to a PSI directory, then the directory of the first
        // security configuration found.
        val psiDirectory = (module.guessAppDir()
                ?: ModuleRootManager.getInstance(module).sourceRoots
                        .mapNotNull { it.toPsiDir(project) }
                        .firstOrNull()
                ?: configurationClass?.containingFile?.containingDirectory)

        val combobox = ClassComboBoxWithAddButton.create {
            // Suggested names come from beanName(). For example, "Okta" gives
            // "OktaSecurityConfiguration" and the filter chain "oktaFilterChain".
            CreateSecurityClassDialog(project, psiDirectory!!, "${beanName()}SecurityConfiguration",
                    "${beanName().decapitalize()}FilterChain")
        }
        val items = configurations.map { ExistingClassInfo(it) }.toList()
        combobox.addItems(items)
        // The first configuration is preselected. With no configurations the selection is null,
        // and the required check fails.
        combobox.setSelectedItem(items.firstOrNull())

        return row.cell(combobox)
                .also { combobox.classComboBox.columns(18) }
    }

    private fun beanName(): String {
        var beanName: String
        // When the provider or its presentation name is null, this returns an empty string, so the
        // suggestions become "SecurityConfiguration" and "filterChain".
        beanName = securityConfigurationContext.provider?.servicePresentation?.name?.capitalizeWords()?.replaceNonAlphaNumeric()
                ?: ""
        return beanName
    }

    private fun Cell<ClassComboBoxWithAddButton>.bind(graphProperty: GraphProperty<ClassInfo?>): Cell<ClassComboBoxWithAddButton> {
        return applyToComponent {
            // prevents the property and the combo box from updating each other in a loop
            val mutex = AtomicBoolean()
            // Changes to the property are pushed into the combo box.
            graphProperty.afterChange { classInfo ->
                if (mutex.compareAndSet(false, true)) {
                    try {
                        component.setSelectedItem(classInfo)
                    } finally {
                        mutex.set(false)
                    }
                }
            }
            component
                    .classComboBox
                    .also {
                        // Each combo box item event writes the typed selection back into the
                        // property.
                        it.addItemListener {
                            if (mutex.compareAndSet(false, true)) {
                                try {
                                    graphProperty.set(component.classComboBox.getSelectedItemTyped<ClassInfo>())
                                } finally {
                                    mutex.set(false)
                                }
                            }
                        }
                    }
            // A preset property value is matched against the existing items by class name and
            // directory, and the last match wins. If nothing matches, the value is added as a new
            // item. Selecting an item here also fires the listener above, so the property then
            // holds the combo box's instance.
            graphProperty.get()?.also { classInfo ->
                val classInfoExists = (0 until component.classComboBox.model.size)
                        .mapNotNull { component.classComboBox.getItemAt(it) }
                        .findLast {
                            it.className == classInfo.className && it.psiDirectory == classInfo.psiDirectory
                        }
                if (classInfoExists == null) {
                    component.classComboBox.addItem(classInfo)
                    component.classComboBox.item = classInfo
                } else {
                    component.classComboBox.item = classInfoExists
                }
            }

        }

    }

    private fun PsiClass.isSecurityConfiguration() = project.service<SecurityService>().isSecurityConfiguration(this)

    override fun doValidateAll(): List<ValidationInfo> {
        val ownValidationResult = super.doValidateAll()
        val validationResult = configurable.validateAll()
        // The parent's results, including the combo box error, come before the configurable's.
        return ownValidationResult + validationResult
    }

    override fun getHelpId(): String? {
        // Help lookup is delegated entirely to the configurable.
        return configurable.getHelpId()
    }

    override fun dispose() {
        super.dispose()
    }
}
