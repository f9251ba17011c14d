/*
 * Builds the form for creating a configuration properties class and holds its input in a nested
 * Model. buildPanel lays out the class name, a properties prefix, a choice of how the class is
 * registered, two ignore-field checkboxes and the location fields, and binds each widget to one
 * Model property. The Model starts with an empty prefix, the ignore flags from
 * ConfigurationPropertiesAnnotationModel.DEFAULT and ConfigurationPropertiesScan as the
 * registration style.
 */
package com.telsaria.ampsbb.properties.configuration

import com.telsaria.ampintellij.util.ConvertableStringPropComponentProperty
import com.telsaria.ampsbb.ui.ClassEditorView
import com.telsaria.ampsbb.util.mandatory
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.TopGap
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.bind

class ConfigurationPropertiesView(
    project: Project,
    model: Model,
    override val packageRecentKey: String,
) : ClassEditorView<ConfigurationPropertiesView.Model>(project, model) {

    class Model : ClassEditorView.Model() {

        var prefix: String = ""

        /**
         * Both flags start from the annotation model's defaults, so an untouched form matches the
         * annotation's own default values.
         */
        var ignoreInvalidFields: Boolean = ConfigurationPropertiesAnnotationModel.DEFAULT.ignoreInvalidFields
        var ignoreUnknownFields: Boolean = ConfigurationPropertiesAnnotationModel.DEFAULT.ignoreUnknownFields

        /**
         * The style is kept as a string through name and valueOf. A stored string that matches no
         * constant makes valueOf throw IllegalArgumentException.
         */
        var declarationStyle: PropsDeclarationStyle by object : ConvertableStringPropComponentProperty<PropsDeclarationStyle>(
            null, null, PropsDeclarationStyle.ConfigurationPropertiesScan
        ) {
            override fun convertToString(value: PropsDeclarationStyle) = value.name

            override fun convertFromString(str: String) = PropsDeclarationStyle.valueOf(str)
        }
    }

    override fun buildPanel(panel: Panel): Unit = with(panel) {
        classField(focused = true)

        row("Properties prefix:") {
            mandatory(textField().align(Align.FILL)).bindText(model::prefix)
        }

        // The bind after this group stores the second argument of the chosen radio button in
        // declarationStyle, and the button whose value equals the stored style starts selected.
        buttonsGroup(title = "Register component via:") {
            row {
                radioButton(
                    "<html><code>@ConfigurationPropertiesScan</code>", PropsDeclarationStyle.ConfigurationPropertiesScan,
                )
                    .comment("The bean will be scanned by package")
            }
            row {
                radioButton(
                    "<html><code>@EnableConfigurationProperties</code>", PropsDeclarationStyle.EnableConfigurationProperties,
                )
                    .comment("The bean will be scanned by class.")
            }
            row {
                radioButton(
                    "<html><code>@Component</code>", PropsDeclarationStyle.ComponentAnnotation,
                )
            }
        }.bind(model::declarationStyle)

        row {
            checkBox("Ignore invalid fields").bindSelected(model::ignoreInvalidFields)
        }.topGap(TopGap.MEDIUM)

        row {
            checkBox("Ignore unknown fields").bindSelected(model::ignoreUnknownFields)
        }

        // The empty title and no indent keep the location fields in line with the rows above.
        group(title = "", indent = false) {
            sourceRootsField()
            packageField()
            languageFieldIfNeeded()
        }.topGap(TopGap.SMALL)
    }
}
