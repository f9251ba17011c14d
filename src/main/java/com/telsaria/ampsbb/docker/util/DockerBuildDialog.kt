/*
 * Edits a DockerSpringModel in a dialog built with the Kotlin UI DSL, with sections for the image
 * name, the JVM and publishing. Each control is bound to a model property, or to a property of
 * model.registry. The bindings read those properties into the controls when the panel is built and
 * write the edited values back when the panel's apply runs.
 */
package com.telsaria.ampsbb.docker.util

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.telsaria.ampintellij.ui.dialog.HDialogWrapper
import com.telsaria.ampsbb.docker.buildpacks.DockerSpringModel
import com.telsaria.ampsbb.util.titledSeparator
import com.intellij.icons.AllIcons
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.ui.RawCommandLineEditor
import com.intellij.ui.components.JBPasswordField
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.toMutableProperty
import com.intellij.ui.dsl.builder.toNullableProperty
import javax.swing.DefaultComboBoxModel
import javax.swing.Icon
import javax.swing.JComponent

class DockerBuildDialog(
    project: Project,
    val model: DockerSpringModel
) : HDialogWrapper(project), PgKeepClassMembers {

    private val passwordField = JBPasswordField()
    private val vmOptionsField = RawCommandLineEditor()
    private val volumesField = VolumesField()

    /**
     * The property initializers above run before this block, so the fields already exist when
     * init() calls createCenterPanel. The title is set before init() so it is in place when the
     * dialog is built.
     */
    init {
        title = "Docker Build Settings"
        init()
    }

    override fun createCenterPanel(): JComponent {
        return panel {

            row("Image name:") {
                textField()
                    .bindText(model::imageName)
                    .align(AlignX.FILL)
                    .focused()
            }

            titledSeparator("JVM")
            row("Target JVM:") {
                // The choices are the full set of JVM enum constants. toNullableProperty adapts
                // the non-null model property to the nullable property that bindItem expects.
                comboBox(DefaultComboBoxModel(DockerSpringModel.JVM.values()))
                    .bindItem(model::targetJVM.toNullableProperty())

                // The nested panel puts the version selector beside the JVM choice, in the same
                // row.
                panel {
                    row("Version:") {
                        comboBox(DefaultComboBoxModel(DockerSpringModel.JvmVersion.values()))
                            .bindItem(model::jvmVersion.toNullableProperty())
                    }

                }
            }

            row("JVM options:") {
                // The editor is not one of the DSL's own components, so the getter and setter that
                // move text between it and jvmOptions are given explicitly.
                cell(vmOptionsField)
                    .bind(RawCommandLineEditor::getText, RawCommandLineEditor::setText, model::jvmOptions.toMutableProperty())
                    .align(AlignX.FILL)
            }




            titledSeparator("Publishing")
            row {
                checkBox("Always publish after successful image build")
                    .bindSelected(model::pushImage)
            }
            row("Registry URL:") {
                textField()
                    .bindText(model.registry::address)
            }
            row("Username:") {
                textField()
                    .bindText(model.registry::username)
            }
            row("Email:") {
                textField()
                    .bindText(model.registry::email)
            }
            row("Password:") {
                passwordField()
                    .bindText(model.registry::password)
            }

        }
    }

    /**
     * Swaps the browse button's default and hovered icons for the inline-variables pair.
     */
    class VolumesField : TextFieldWithBrowseButton() {
        override fun getDefaultIcon(): Icon {
            return AllIcons.General.InlineVariables
        }

        override fun getHoveredIcon(): Icon {
            return AllIcons.General.InlineVariablesHover
        }
    }

}
