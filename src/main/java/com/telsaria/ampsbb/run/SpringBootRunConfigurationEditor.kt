/*
 * Builds the settings editor for the Spring Boot run configuration by appending fragments to the
 * list the base editor supplies: a provided-scope tag, main class, JRE path, profiles, program
 * arguments, output redirect, target path and classpath shortening. Several fragments take the
 * module classpath combo so they follow the selected module. The main class fragment is created
 * before the JRE fragment because the JRE selector reads its component. The base editor's
 * environment-variables fragment is swapped in place for one built by createEnvParameters.
 */
package com.telsaria.ampsbb.run

import com.intellij.execution.ExecutionBundle
import com.intellij.execution.application.JavaSettingsEditorBase
import com.intellij.execution.ui.CommonJavaFragments
import com.intellij.execution.ui.CommonParameterFragments
import com.intellij.execution.ui.DefaultJreSelector
import com.intellij.execution.ui.ModuleClasspathCombo
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.TargetPathFragment
import com.intellij.execution.util.checkEnvFiles
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.util.Predicates
import java.awt.BorderLayout
import javax.swing.JComponent

class SpringBootRunConfigurationEditor(runConfiguration: SpringBootRunConfiguration) : JavaSettingsEditorBase<SpringBootRunConfiguration>(runConfiguration) {
    override fun customizeFragments(
        fragments: MutableList<SettingsEditorFragment<SpringBootRunConfiguration, *>>,
        moduleClasspath: SettingsEditorFragment<SpringBootRunConfiguration, ModuleClasspathCombo>,
        commonParameterFragments: CommonParameterFragments<SpringBootRunConfiguration>,
    ) {
        // The tag reads and writes options.isIncludeProvidedScope directly and appears under the
        // Java options group.
        fragments.add(
            SettingsEditorFragment.createTag(
                "include.provided",
                "Add dependencies with \"provided\" scope to classpath",
                ExecutionBundle.message("group.java.options"),
                { configuration: SpringBootRunConfiguration -> configuration.options.isIncludeProvidedScope },
                { configuration: SpringBootRunConfiguration, value: Boolean -> configuration.options.isIncludeProvidedScope = value },
            )
        )
        val mainClassFragment = MainClassFragmentFactory(project)
            .createMainClass(moduleClasspath.component(), isDefaultSettings())

        fragments.add(mainClassFragment)

        // The default JRE is derived from the selected module's source-root dependencies together
        // with the main class field, so mainClassFragment must exist by this point.
        val jrePath = CommonJavaFragments.createJrePath<SpringBootRunConfiguration>(
            DefaultJreSelector.fromSourceRootsDependencies(moduleClasspath.component(), mainClassFragment.component())
        )
        fragments.add(jrePath)

        val profilesFragmentFactory = SpringProfilesFragmentFactory(project)
        val profilesFragment = profilesFragmentFactory.createProfilesFragment(moduleClasspath.component())
        fragments.add(profilesFragment)

        // Replace the default environment variables fragment with one bound to the module classpath
        val index = fragments.indexOfFirst { it.id == "environmentVariables" }
        // If the base list has no fragment with this id, nothing is replaced and no
        // environment-variables fragment is added.
        if (index != -1) {
            fragments[index] = createEnvParameters(moduleClasspath.component())
        }
        fragments.add(commonParameterFragments.programArguments())
        fragments.add(commonParameterFragments.createRedirectFragment())
        fragments.add(TargetPathFragment())
        // Receives both the module combo and the JRE fragment built above, so it must come after
        // jrePath.
        fragments.add(createShortenClasspath(moduleClasspath.component(), jrePath, true))
    }

    /**
     * Builds an environment-variables fragment whose component is tied to the module classpath
     * combo and keeps the fragment id the base editor uses.
     */
    private fun createEnvParameters(moduleClasspathCombo: ModuleClasspathCombo): SettingsEditorFragment<SpringBootRunConfiguration, *> {
        val env = EnvironmentVariablesComponent(project, moduleClasspathCombo)
        env.labelLocation = BorderLayout.WEST
        // The cast assumes the component is a TextFieldWithBrowseButton and throws
        // ClassCastException otherwise.
        CommonParameterFragments.setMonospaced((env.component as TextFieldWithBrowseButton).textField)
        // Reset copies the settings into the component; the alwaysTrue predicate makes the
        // fragment initially selected for every configuration.
        val fragment = SettingsEditorFragment<SpringBootRunConfiguration, JComponent>(
            "environmentVariables",
            ExecutionBundle.message("environment.variables.fragment.name"),
            ExecutionBundle.message("group.operating.system"),
            env as JComponent,
            { settings, c -> env.reset(settings) },
            { settings, c ->
                if (!env.isVisible) {
                    // A hidden fragment discards any custom variables and restores inheriting the
                    // parent environment, so stale values are not saved.
                    settings.envs = emptyMap()
                    settings.isPassParentEnvs = true
                } else {
                    env.apply(settings)
                }
            },
            Predicates.alwaysTrue()
        )
        // Allowing the fragment to be hidden is what makes the hidden branch of the apply step
        // reachable.
        fragment.setCanBeHidden(true)
        fragment.setHint(ExecutionBundle.message("environment.variables.fragment.hint"))
        fragment.setActionHint(ExecutionBundle.message("set.custom.environment.variables.for.the.process"))
        // Each validation pass runs checkEnvFiles against the edited settings.
        fragment.addValidation { s -> checkEnvFiles(s) }
        return fragment
    }

}
