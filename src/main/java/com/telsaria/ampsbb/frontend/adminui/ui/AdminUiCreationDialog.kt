/*
 * Collects the settings for creating an admin UI frontend: a Spring Boot module, a project name, a
 * host, an API base path and an npx executable. Initial values come from the preselected module
 * and are bound to an AdminUiCreationModel through the UI DSL. Choosing a different module
 * rewrites the port in the host field and points the endpoint field at that module. On commit the
 * API path is saved back to CrudRestControllerViewSettings, and showAndRun passes the model to its
 * consumer only when the dialog is accepted.
 */
package com.telsaria.ampsbb.frontend.adminui.ui

import com.google.common.base.CaseFormat
import com.telsaria.ampintellij.properties.PropertiesManager
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampintellij.ui.getSelectedItemTyped
import com.telsaria.ampintellij.util.convertCase
import com.telsaria.ampintellij.util.swing.fileChooser
import com.telsaria.ampsbb.frontend.SpringFrontendMessageBundle
import com.telsaria.ampsbb.frontend.adminui.controller.CrudRestControllerViewSettings
import com.telsaria.ampsbb.structure.ModuleProvider.SpringBootModule
import com.telsaria.ampsbb.ui.EndpointUrlField
import com.telsaria.ampsbb.ui.dsl.bindItem
import com.telsaria.ampsbb.ui.endpointUrlField
import com.telsaria.ampsbb.util.mandatory
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.text
import com.intellij.ui.dsl.gridLayout.UnscaledGaps
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import java.nio.file.Files
import java.nio.file.Path

class AdminUiCreationDialog(
    project: Project,
    selectedModule: Module?,
    private val modules: List<SpringBootModule>,
    npx: Path?,
) : HDialogWrapper(project) {

    companion object {
        /**
         * Must start with a lowercase letter, may contain lowercase letters, digits and hyphens,
         * and must not end with a hyphen: "my-app" and "a" match, while "my-" and "MyApp" do not.
         */
        private val projectNameValidationRegex = "[a-z](?:[a-z\\d-]*[a-z\\d])?".toRegex()
    }

    private val propertiesManager = PropertiesManager.getInstance(project)
    /**
     * Prefers the entry whose module equals selectedModule and otherwise falls back to the first
     * entry; it is null only when modules is empty.
     */
    private val initModule = modules.firstOrNull { it.module == selectedModule } ?: modules.firstOrNull()
    /**
     * Accepts only executable files whose base name is npx, so both "npx" and "npx.cmd" pass if
     * they are executable.
     */
    private val npxFileDescriptor = FileChooserDescriptorFactory.createSingleFileDescriptor()
        .withTitle(SpringFrontendMessageBundle.message("dialog.creation.field.npx.dialog.title"))
        .withFileFilter { file -> file.nameWithoutExtension == "npx" && Files.isExecutable(file.toNioPath()) }
        .apply { isForcedToUseIdeaFileChooser = true }
    /**
     * Seeded once from initModule, so the host defaults to "localhost:" plus the module's
     * server.port, for example "localhost:8080".
     */
    private val model = AdminUiCreationModel(
        npx = npx,
        module = initModule,
        projectName = getProjectName(initModule),
        host = "localhost" + ":" + getPort(initModule),
        apiPath = CrudRestControllerViewSettings.getInstance(project).basePath,
    )
    /**
     * These are assigned inside createCenterPanel, and the combo box listener reads them, so they
     * must be built before any selection change.
     */
    private lateinit var hostField: Cell<JBTextField>
    private lateinit var apiPathField: Cell<EndpointUrlField>
    private lateinit var panel: DialogPanel

    init {
        title = SpringFrontendMessageBundle.message("dialog.creation.title")
        setSize(350, 200)
        init()
    }

    /**
     * Relies on panel having already been built by createCenterPanel.
     */
    override fun doValidateAll(): List<ValidationInfo> = panel.validateAll()

    override fun createCenterPanel(): DialogPanel {
        panel = panel {
            row(SpringFrontendMessageBundle.title("dialog.creation.field.module.title")) {
                comboBox(modules).align(AlignX.FILL).bindItem(model::module).mandatory()
                    .applyToComponent {
                        renderer = textListCellRenderer<SpringBootModule> { it.springBootClass?.name ?: it.module.name }
                        // Keep the host port and the endpoint field in sync with the selected module
                        addItemListener {
                            val selectedModule = this.getSelectedItemTyped<SpringBootModule>()
                            if (selectedModule != null) {
                                // Only the first ":digits" run is replaced, so "localhost:8080"
                                // becomes "localhost:9090" for port 9090; if the user has removed
                                // the port, the text stays unchanged.
                                hostField.text(hostField.component.text.replaceFirst(":\\d+".toRegex(), ":${getPort(selectedModule)}"))
                                apiPathField.component.setModule(selectedModule.module)
                            }
                        }
                    }
            }
            row(SpringFrontendMessageBundle.title("dialog.creation.field.projectName.title")) {
                (textField().align(AlignX.FILL)
                    .bindText(model::projectName)).mandatory()
                    .validationInfo {
                        if (!projectNameValidationRegex.matches(it.text)) {
                            error(SpringFrontendMessageBundle.message("dialog.creation.field.projectName.validation"))
                        } else null
                    }
            }
            row(SpringFrontendMessageBundle.title("dialog.creation.field.host.title")) {
                hostField = textField().align(AlignX.FILL).mandatory()
                    .bindText(model::host)
            }
            row(SpringFrontendMessageBundle.title("dialog.creation.field.apiPath.title")) {
                apiPathField = endpointUrlField(project).align(AlignX.FILL).mandatory()
                    .bindItem(model::apiPath)
                    .applyToComponent { setModule(model.module?.module) }
            }
            row(SpringFrontendMessageBundle.title("dialog.creation.field.npx.title")) {
                (fileChooser(npxFileDescriptor) { _, file -> model.npx = file.toNioPath() }
                    .applyToComponent {
                        this.textField.isEditable = false
                        // Shows an empty field when no npx path was passed in.
                        this.text = model.npx?.toString() ?: ""
                    }).mandatory()
                    .align(AlignX.FILL)
                    .resizableColumn()
                    .customize(UnscaledGaps.EMPTY)
                }.rowComment(SpringFrontendMessageBundle.message("dialog.creation.field.npx.comment"))
        }
        return panel
    }

    override fun commit() {
        // Calls applyFields before reading model.apiPath, so the base path that is saved is read
        // only after the fields have been applied.
        applyFields()
        CrudRestControllerViewSettings.getInstance(project).basePath = model.apiPath
    }

    fun showAndRun(consumer: (AdminUiCreationModel) -> Unit) {
        // If the dialog is cancelled, the consumer is never called.
        if (showAndGet()) {
            consumer(model)
        }
    }

    private fun getProjectName(selectedModule: SpringBootModule?): String {
        if (selectedModule == null) {
            return ""
        }
        val springBootClass = selectedModule.springBootClass
        // For example, a class named "MyShopApplication" becomes "MyShop", then "my_shop", and
        // finally "my-shop". Without a Spring Boot class, the module name is used as it is.
        val className = springBootClass?.name?.substringBeforeLast("Application") ?: return selectedModule.module.name
        // If convertCase returns null, the trimmed class name is returned without conversion.
        return className.convertCase(CaseFormat.UPPER_CAMEL, CaseFormat.LOWER_UNDERSCORE)?.replace('_', '-') ?: className
    }

    private fun getPort(springBootModule: SpringBootModule?): String =
        springBootModule?.module?.let { PropertiesManager.getDefaultProperty(it, "server.port") } ?: "8080"

}
