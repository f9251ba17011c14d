/*
 * Shows a dialog for choosing or creating a Spring Security configuration class and editing its
 * providers in a master-details panel. Construction builds the master-details component and finds
 * the first Spring Boot application directory in the module. The combo box is bound to classInfo,
 * whose initial value comes from initialModel. Moving the selection to or from an existing class
 * asks for confirmation before the configurables are rebuilt. Validation combines the panel's
 * validators with masterDetails, commit applies masterDetails, and model reads the current
 * selection together with the configured providers.
 */
package com.telsaria.ampsbb.facet.security.dialog

import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampjpb.util.SourceLanguageUtil
import com.telsaria.ampjpb.util.guessDirectory
import com.telsaria.ampsbb.facet.security.SpringSecurityConfigurationModel
import com.telsaria.ampsbb.facet.security.dialog.configurables.SecurityConfigurationMasterDetails
import com.telsaria.ampsbb.facet.security.dialog.providers.SecurityConfigurationContext
import com.telsaria.ampsbb.help.SpringHelpConstants
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.security.ConfigurationPresentation
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.service.security.isSecurityConfiguration
import com.telsaria.ampsbb.ui.create.clazz.ClassComboBoxWithAddButton
import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.telsaria.ampsbb.ui.create.clazz.ExistingClassInfo
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.telsaria.ampsbb.ui.create.clazz.bind
import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.MessageDialogBuilder
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.JBUI
import java.awt.Dimension
import javax.swing.JComponent

class NewSecurityConfigurationDialog
constructor(val context: SecurityConfigurationContext) : HDialogWrapper(context.project), Disposable {
    val project = context.project

    private val masterDetails = SecurityConfigurationMasterDetails(this)
    private val securityPanel: JComponent = masterDetails.createComponent()
    // Although lazy, this is read during construction, because springBootDirectory's initializer
    // below queries it.
    private val beanSearch by lazy { BeanSearch.getInstance(project) }
    // This is the directory of the file holding the first Spring Boot application class in the
    // module scope. It is null when there is no such class or the file has no parent.
    private val springBootDirectory = beanSearch.querySpringBootApplications(context.module.moduleScope)
            .firstOrNull()
            ?.containingFile
            ?.parent

    private val graph = PropertyGraph()
    // The initial value is computed on the first get, so initialModel's project-wide search runs
    // then rather than at construction.
    val classInfo = graph.lazyProperty {
        initialModel.configurationContext.classInfo
    }

    // Kotlin runs initializers in declaration order, so the fields above already exist when init()
    // builds the panel that reads them.
    init {
        init()
        title = "Spring Security Configuration"
        this.contentPane.minimumSize = Dimension(1040, 600)
    }

    // A getter, so each access searches again. The choice is made in order: the context's
    // classInfo if set, else the first security configuration in the project, else a new
    // WebSecurityConfiguration class in springBootDirectory, else null.
    val initialModel: SpringSecurityConfigurationModel
        get() {
            val scope = GlobalSearchScope.projectScope(project)
            val configuration = beanSearch.queryConfigurations(scope)
                    .firstOrNull { it.isSecurityConfiguration() }

            val initialClassInfo = when {
                configuration != null -> ExistingClassInfo(configuration)
                springBootDirectory != null -> {
                    val language = SourceLanguageUtil.getLanguageNN(project)
                    NewClassInfo("WebSecurityConfiguration", springBootDirectory, language)
                }
                else -> null
            }

            return SpringSecurityConfigurationModel(
                    SecurityConfigurationContext(
                            project,
                            context.module,
                            null,
                            ConfigurationPresentation.Scope.EDIT_CONFIGURATION,
                            classInfo = context.classInfo ?: initialClassInfo
                    ))
        }

    @Suppress("UnstableApiUsage")
    override fun createCenterPanel(): DialogPanel {
        val dialogPanel = panel {
            row("Configuration class:") {
                // A null selection makes the dialog show an "Is required" error.
                val classInfoCell = classComboBox(this, project)
                        .bind(classInfo)
                        .align(AlignX.FILL)
                        .validationInfo {
                            if (it.selectedItem == null) {
                                error("Is required")
                            } else {
                                null
                            }
                        }

                // Switching to or from an existing class rebuilds the providers only after the user confirms
                var restoring = false
                classInfoCell.component.classComboBox.addItemListener {
                   // Swing fires DESELECTED carrying the old item and then SELECTED carrying the
                   // new one. Only the first differs from selectedItem, so each change is handled
                   // once.
                   val prevValue = it.item as ClassInfo?
                   val value = classInfoCell.component.classComboBox.selectedItem as ClassInfo?

                    if (value == prevValue || restoring) {
                        return@addItemListener;
                    }

                    // Switching between two new-class entries keeps the current configurables
                    // without asking.
                    if (value is ExistingClassInfo || prevValue is ExistingClassInfo) {
                        val ask = MessageDialogBuilder.yesNo(
                                SpringBundle.message("spring.security.configuration-clear.title"),
                                SpringBundle.message("spring.security.configuration-clear.message")
                        ).ask(project)

                        if (ask) {
                            // Confirming replaces the providers with ones built for the new
                            // selection, discarding the current edits.
                            masterDetails.createConfigurables(value)
                        } else {
                            // Declining restores the previous item, which fires this listener
                            // again with value and prevValue swapped; that event is ignored.
                            restoring = true
                            try {
                                classInfoCell.component.classComboBox.selectedItem = prevValue
                            } finally {
                                restoring = false
                            }
                        }
                    }
                }

                // Builds the configurables for the preselected item, since the listener only
                // reacts to later changes.
                masterDetails.createConfigurables(classInfoCell.component.classComboBox.selectedItem as ClassInfo?)
            }

            separator()
            row {
                cell(JBUI.Panels.simplePanel(securityPanel)).align(AlignX.FILL)
            }
        }

        // Ties the panel's validators to this dialog's disposable lifetime.
        dialogPanel.registerValidators(this)
        return dialogPanel
    }

    @Suppress("UnstableApiUsage")
    override fun doValidateAll(): List<ValidationInfo> {
        // Errors from the class row and from every provider are reported together.
        return super.doValidateAll() + masterDetails.validateAll()
    }

    // Revalidates as the user edits instead of only when OK is pressed.
    override fun continuousValidation(): Boolean {
        return true;
    }

    // Built fresh on each access from the bound selection and masterDetails.configuredProviders(),
    // so it reflects edits made so far.
    val model: SpringSecurityConfigurationModel
        get() {
            return SpringSecurityConfigurationModel(
                    SecurityConfigurationContext(
                            project,
                            context.module,
                            null,
                            ConfigurationPresentation.Scope.EDIT_CONFIGURATION,
                            classInfo = classInfo.get()),
                    masterDetails.configuredProviders())
        }

    // Prefers the help topic of the details currently shown and otherwise falls back to the
    // general security page.
    override fun getHelpId(): String {
        val helpId = masterDetails.getHelpId()
        return if (helpId != null) {
            helpId
        } else {
            SpringHelpConstants.SpringDoc.security
        }
    }

    // Runs the base commit before applying the master-details edits.
    override fun commit() {
        super.commit()
        masterDetails.apply()
    }

    override fun dispose() {
        super.dispose()
    }

    // Only existing security configurations from the project scope are offered as items. A class
    // created through the add button goes into the directory of the first such configuration, else
    // the first application class, else project.guessDirectory().
    private fun classComboBox(row: Row, project: Project): Cell<ClassComboBoxWithAddButton> {
        val scope = GlobalSearchScope.projectScope(project)
        val configurations: List<PsiClass> = beanSearch
                .queryConfigurations(scope)
                .filter { it.isSecurityConfiguration() }
                .toList()

        val applications = beanSearch.querySpringBootApplications(context.module.moduleScope)

        val pc = configurations.firstOrNull() ?: applications.firstOrNull()

        val containingDirectory: PsiDirectory? = pc?.containingFile?.containingDirectory
                ?: project.guessDirectory()

        val combobox: ClassComboBoxWithAddButton = ClassComboBoxWithAddButton.create {
            CreateSecurityClassDialog(project, containingDirectory!!)
        }

        combobox.addItems(configurations.map { ExistingClassInfo(it) })
        return row.cell(combobox).apply {
            // Sets the combo box's preferred width to 18 columns.
            combobox.classComboBox.columns(18)
        }
    }
}
