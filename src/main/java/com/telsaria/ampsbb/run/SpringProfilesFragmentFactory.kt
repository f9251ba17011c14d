/*
 * Builds the run-configuration editor fragment for a Spring Boot run configuration's active
 * profiles, edited as comma-separated text with completion. Each completion request asks
 * ProfileService for the profiles and profile groups of the module chosen in the classpath combo,
 * sorts them by type order and drops names already typed. The reset and apply lambdas copy the
 * profiles between the run configuration and the text field. The value returned by
 * createProfilesFragment is the configured fragment.
 */
package com.telsaria.ampsbb.run

import com.telsaria.ampsbb.service.ProfileService
import com.telsaria.ampsbb.settings.configurable.ProfileItem
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.execution.ui.ModuleClasspathCombo
import com.intellij.execution.ui.SettingsEditorFragment
import com.intellij.execution.ui.SettingsEditorFragmentType
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.util.Predicates
import com.intellij.ui.TextFieldWithAutoCompletionListProvider
import com.intellij.util.lateinitVal
import java.awt.BorderLayout

class SpringProfilesFragmentFactory(private val project: Project) {

    fun createProfilesFragment(moduleClasspathCombo: ModuleClasspathCombo) = run {

        // The delegate lets the completion provider below refer to textField before the
        // constructor call that creates it has returned; the field is only read during completion,
        // after the assignment.
        var textField: ProfilesTextField by lateinitVal()
        textField = ProfilesTextField(project, object : TextFieldWithAutoCompletionListProvider<String>(null) {
            // Holds the list from the latest getItems call so getTypeText can find each item's
            // type; before the first completion it is empty, and every type text is then an empty
            // string.
            private var availableProfiles: List<ProfileItem> = emptyList()

            override fun getLookupString(item: String): String = item

            override fun getItems(prefix: String?, cached: Boolean, parameters: CompletionParameters): Collection<String> {
                val profileService = ProfileService.getInstance(project)
                val moduleClasspathCombo = moduleClasspathCombo
                val selectedModule = moduleClasspathCombo.selectedModule
                // With no module selected there is nothing to suggest.
                availableProfiles = if (selectedModule == null) {
                    emptyList()
                } else {
                    runReadAction {
                        // Profiles and groups are merged into one list and read inside a read
                        // action.
                        profileService.getProfileItems(selectedModule) + profileService.getProfileGroupsItems(selectedModule)
                    }
                }

                // Names already in the field are removed so the same profile is not offered twice.
                val alreadySpecifiedProfiles = textField.profiles

                return availableProfiles.asSequence()
                        .sortedBy { it.type.order }
                        .map { it.profileName }
                        .filter { it !in alreadySpecifiedProfiles }
                        .toList()
            }

            // The prefix is the trimmed text between the last comma before the caret and the caret
            override fun getPrefix(text: String, offset: Int): String {
                // Example: for text "dev, prod" and caret offset 9, lastIndexOf(',', 8) is 3, so
                // the start is 4 and the prefix is "prod"; with no comma, lastIndexOf gives -1,
                // the start is 0 and the whole text before the caret is used.
                val afterLastComma = text.lastIndexOf(',', offset - 1) + 1
                return text.substring(afterLastComma, offset).trim()
            }

            // Looks up the cached item by name and shows its type title, or an empty string when
            // no cached item matches.
            override fun getTypeText(item: String): String =
                    availableProfiles.firstOrNull { it.profileName == item }
                            ?.type?.title
                            ?: ""
        }, true)

        // The label sits to the west of the field.
        val component = LabeledComponent.create(textField, "Active profiles", BorderLayout.WEST)
        // The trailing always-true predicate is the initial-selection test, so the fragment is
        // selected for every configuration.
        SettingsEditorFragment<SpringBootRunConfiguration, LabeledComponent<ProfilesTextField>>(
                "springProfiles",
                "Active profiles",
                "Spring Boot",
                component,
                SettingsEditorFragmentType.EDITOR,
                { run: SpringBootRunConfiguration, component: LabeledComponent<ProfilesTextField> ->
                    component.component.profiles = run.profiles
                },
                { run, component ->
                    run.profiles = component.component.profiles
                },
                Predicates.alwaysTrue()
        ).apply {
            // Both hints are plain literals, not bundle messages.
            hint = "Separate profiles with comma: profile1, profile2, group"
            actionHint = "Run application with active Spring profiles"
        }
    }
}
