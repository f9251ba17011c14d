/*
 * A wizard page shows one provider's configurable form for its config model, writes the form back
 * to the model on commit and reports the form's validation. A Panel extension lists provider
 * dependencies that the module's build system has not yet resolved.
 */
package com.telsaria.ampsbb.cloud.server.wizard

import com.telsaria.ampsbb.cloud.server.CloudConfigConfigurable
import com.telsaria.ampsbb.cloud.server.CloudConfigContext
import com.telsaria.ampsbb.cloud.server.CloudConfigProvider
import com.telsaria.ampsbb.cloud.server.CloudConfigServerModel
import com.intellij.openapi.ui.ValidationInfo
import javax.swing.JComponent
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.util.titledSeparator
import com.intellij.icons.AllIcons
import com.intellij.ui.dsl.builder.Panel
import java.awt.Component

class ConfigurationStep<T: CloudConfigServerModel.ConfigModel>(
    context: CloudConfigContext,
    val provider: CloudConfigProvider<T>,
    val model: T,
) : CloudConfigServerStep(context) {

    override val caption: String
        get() = provider.presentation.name

    private val panel: CloudConfigConfigurable<T> = provider.configurationConfigurable(context, model)

    override fun getHelpID(): String = provider.presentation.helpId ?: super.getHelpID()

    /**
     * Validators are registered with this step as their parent disposable each time the component
     * is requested.
     */
    override fun getComponent(): JComponent = panel.panel().apply {
        registerValidators(this@ConfigurationStep)
    }

    /**
     * The form is copied into the model whether finishing or only changing pages.
     */
    override fun _commit(finishChosen: Boolean) {
        panel.apply()
    }

    override fun validateAll(): List<ValidationInfo> {
        return panel.validateAll()
    }
}

fun Panel.dependenciesToolbar(context: CloudConfigContext, provider: CloudConfigProvider<*>): Component? {
    val buildSystem = BuildSystemModuleProvider.getBuildSystemModule(context.module)

    // A dependency stays when no build system module is found or it is not resolved there, so with
    // no build system every dependency is listed.
    val newDependencies = provider.dependencies(context)
        .filter { buildSystem?.hasResolvedDependency(it) != true }

    if (newDependencies.isNotEmpty()) {
        titledSeparator("Following dependencies will be added to the project:")
        row {
            icon(AllIcons.Nodes.PpLib)
            // Each entry reads group:artifact, with :version appended when present, one per HTML
            // line.
            label(newDependencies.joinToString("<br>", prefix = "<html>", postfix = "</html>") { "${it.groupId}:${it.artifactId}" + (it.version?.let { ":$it" } ?: "") })
        }
    }

    return null
}
