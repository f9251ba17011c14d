/*
 * Builds an IntelliJ `FileTemplate` whose text is the source of a new configuration properties
 * class. `createClassTemplate` fixes the order of the output: an optional `@Component` line, then
 * the configuration-properties annotation line, then the class body, separated by newlines. The
 * `Kt` and `Java` subclasses supply the three language-specific pieces: the file extension, the
 * annotation text and the class declaration.
 */
package com.telsaria.ampsbb.properties.configuration

import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.impl.CustomFileTemplate

abstract class ConfigurationPropertiesTemplateFactory {

    protected abstract fun createConfigurationPropertiesText(model: ConfigurationPropertiesAnnotationModel): String

    fun createClassTemplate(model: ConfigurationPropertiesView.Model): FileTemplate {

        val template = initTemplate()
        val stringBuilder = StringBuilder()

        // Other declaration styles get no `@Component` line, only the annotation.
        if (model.declarationStyle == PropsDeclarationStyle.ComponentAnnotation) {
            stringBuilder.append("""@org.springframework.stereotype.Component""").append('\n')
        }

        // Only `prefix` and the two ignore flags reach the annotation model. The class name and
        // style are used by this method alone.
        stringBuilder.append(
            createConfigurationPropertiesText(
                ConfigurationPropertiesAnnotationModel(
                    prefix = model.prefix,
                    ignoreInvalidFields = model.ignoreInvalidFields,
                    ignoreUnknownFields = model.ignoreUnknownFields,
                )
            )
        ).append('\n')

        appendClassBody(stringBuilder, model)

        template.setText(stringBuilder.toString())

        return template
    }

    class Kt : ConfigurationPropertiesTemplateFactory() {
        override fun createConfigurationPropertiesText(model: ConfigurationPropertiesAnnotationModel): String {
            return model.createKtText()
        }

        override fun initTemplate(): FileTemplate {
            // The extension, `kt` here and `java` in the `Java` subclass, is the only difference
            // between the two template objects.
            return CustomFileTemplate("", "kt")
        }

        override fun appendClassBody(stringBuilder: StringBuilder, model: ConfigurationPropertiesView.Model) {
            // `trimIndent` removes the shared indentation and the leading and trailing blank
            // lines, so the text ends at the closing brace with no newline.
            stringBuilder.append(
                """
                class ${model.className} {

                }
                """.trimIndent()
            )
        }
    }

    class Java : ConfigurationPropertiesTemplateFactory() {
        override fun createConfigurationPropertiesText(model: ConfigurationPropertiesAnnotationModel): String {
            return model.createJavaText()
        }

        override fun initTemplate(): FileTemplate {
            return CustomFileTemplate("", "java")
        }

        override fun appendClassBody(stringBuilder: StringBuilder, model: ConfigurationPropertiesView.Model) {
            stringBuilder.append(
                """
                public class ${model.className} {

                }
                """.trimIndent()
            )
        }
    }

    /**
     * Called first, and once per `createClassTemplate` call, so every call returns a new template
     * object.
     */
    protected abstract fun initTemplate(): FileTemplate

    protected abstract fun appendClassBody(stringBuilder: StringBuilder, model: ConfigurationPropertiesView.Model)
}
