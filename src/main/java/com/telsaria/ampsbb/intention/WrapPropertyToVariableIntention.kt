/*
 * Offers an editor intention in Spring configuration files (properties or YAML) that replaces the
 * literal value under the caret with a live template of the form ${VAR:default}, so the old value
 * stays as the fallback. isAvailable reads the value at the caret through the PSI tree and
 * declines blank values or values that already contain a placeholder. doInvoke finds the matching
 * SpringProperty and deletes its value text. It then builds the template, either by splitting a
 * JDBC URL into separate host and database-name variables or by using one variable named from the
 * property key. The template is started only after the document is unblocked.
 */
package com.telsaria.ampsbb.intention

import com.telsaria.ampintellij.CommonIcons
import com.telsaria.ampintellij.properties.PropertySource
import com.telsaria.ampintellij.properties.SpringProperty
import com.telsaria.ampintellij.properties.impl.YamlKeyValueSpringProperty
import com.telsaria.ampintellij.properties.util.PropertySourceSelector
import com.telsaria.ampintellij.util.ComponentVisibilityFilter
import com.telsaria.ampjpb.core.AmplicodeBaseIntentionAction
import com.telsaria.ampjpb.model.dbprop.DbProperties
import com.telsaria.ampjpb.model.dbprop.UnknownDbProperties
import com.telsaria.ampjpb.util.getElementAtOffset
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.TextExpression
import com.intellij.codeInsight.template.impl.VariableNode
import com.intellij.lang.properties.psi.impl.PropertyImpl
import com.intellij.lang.properties.psi.impl.PropertyValueImpl
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLValue
import javax.swing.Icon

/**
 * Implements Iconable so the intention list shows the plugin icon next to the action text.
 */
class WrapPropertyToVariableIntention : AmplicodeBaseIntentionAction(), Iconable {

    override fun skipLicenseCheck(): Boolean {
        return true
    }

    override fun getFamilyName(): String {
        return SpringBundle.message("wrap.property.with.environment.variable")
    }

    override fun getText(): String {
        return familyName
    }

    override fun getIcon(flags: Int): Icon {
        return CommonIcons.PluginIcon
    }

    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        if (editor == null || file == null || ComponentVisibilityFilter.isNotAcceptable(project)) {
            return false
        }
        if (!SpringUtil.isConfigurationPropertyFile(file)) {
            return false
        }
        val value = getSpringPropertyValue(file, editor)
        // A value containing "${" already holds a placeholder, so offering the wrap again would
        // nest placeholders.
        return value != null && value.isNotBlank() && !value.contains("\${")
    }

    override fun doInvoke(project: Project, editor: Editor?, file: PsiFile?) {
        editor ?: return
        file ?: return

        val propertySource = PropertySourceSelector.getPropertySourceAtCaret(editor, PropertySource.create(file)) ?: return
        val caretOffset = editor.caretModel.offset

        // Each property's PSI range is widened by one character so a caret just past the end of
        // the value still selects it; lastOrNull picks the last matching property in source order.
        val selectedProperty = propertySource.properties.lastOrNull {
            val grown = it.psiElement?.textRange?.grown(1)
            grown != null && grown.containsOffset(caretOffset)
        } ?: return
        val propertyValue = selectedProperty.value

        // A .properties entry has a PropertyValueImpl child and a YAML entry has a YAMLValue
        // child; only that child's text range is deleted, so the key stays in place.
        val valueElement = selectedProperty.psiElement?.let { propertyImpl ->
            PsiTreeUtil.getChildrenOfTypeAsList(propertyImpl, PropertyValueImpl::class.java).firstOrNull()
        } ?: selectedProperty.psiElement?.let { keyValue ->
            PsiTreeUtil.getChildrenOfTypeAsList(keyValue, YAMLValue::class.java).firstOrNull()
        } ?: return

        val templateManager = TemplateManager.getInstance(project)
        val template = templateManager.createTemplate("", "")

        // If the URL cannot be split into host and database name, the whole JDBC URL falls back to
        // a single environment variable.
        if (propertyValue.startsWith("jdbc:")) {
            val prepared = prepareJdbcTemplate(template, propertyValue)
            if (!prepared) {
                prepareTemplate(template, selectedProperty, propertyValue)
            }
        } else {
            prepareTemplate(template, selectedProperty, propertyValue)
        }
        template.isToReformat = true
        template.isToShortenLongNames = true

        // The caret is moved to the value's start before the text is deleted, because the template
        // is inserted at the caret.
        editor.caretModel.moveToOffset(valueElement.startOffset)
        editor.document.deleteString(valueElement.startOffset, valueElement.endOffset)

        val documentManager = PsiDocumentManager.getInstance(project)
        // Direct document edits leave PSI operations pending; without unblocking the document
        // first, starting the template would act on a blocked document.
        documentManager.doPostponedOperationsAndUnblockDocument(editor.document)

        templateManager.startTemplate(editor, template)
    }

    /**
     * Returns the text of the innermost .properties entry enclosing the caret, otherwise that of
     * the enclosing YAML key-value, or null if neither exists.
     */
    private fun getSpringPropertyValue(file: PsiFile, editor: Editor): String? {
        val caretElement = file.getElementAtOffset(editor) ?: return null

        val propertiesInFile = PsiTreeUtil.getParentOfType(caretElement, PropertyImpl::class.java, true)
        val propertiesYamlInFile = PsiTreeUtil.getParentOfType(caretElement, YAMLKeyValue::class.java, true)

        return propertiesInFile?.value ?: propertiesYamlInFile?.let {
            with(YamlKeyValueSpringProperty) { it.singleValueText }
        }
    }

    /**
     * Handles "jdbc:postgresql://my-host:5432/my-db" in Spring properties
     */
    private fun prepareJdbcTemplate(template: Template, propertyValue: String): Boolean {
        val dbProperties = DbProperties.create(propertyValue)
        val dbHost = dbProperties.host
        val dbName = dbProperties.databaseName
        // Both parts are needed because each gets its own template variable; a missing host or
        // name makes the caller fall back to prepareTemplate.
        if (dbHost.isNullOrBlank() || dbName.isBlank()) {
            return false
        }
        val prefix = dbProperties.urlPrefix ?: return false
        // Example: if the text after the prefix is "//my-host:5432/my-db", the host is found at
        // index 2 and the name is searched from index 9, giving 15.
        val remainingUrl = propertyValue.substringAfter(prefix)
        val dbHostIndex = remainingUrl.indexOf(dbHost)
        val dbNameIndex = remainingUrl.indexOf(dbName, dbHostIndex + dbHost.length)
        // A database name not found after the host gives -1, which fails this check and sends the
        // caller to the plain template.
        if (dbNameIndex <= dbHostIndex) {
            return false
        }
        val dbEnvPrefix = calculateDbPrefix(dbProperties)

        // The segments rebuild the original URL in order: prefix, text before the host, host
        // variable, text between the host and the name, name variable, and the rest. For the
        // example that is "//", ${<TYPE>_HOST:my-host}, ":5432/", ${<TYPE>_DB_NAME:my-db}, "".
        template.addTextSegment(prefix)
        template.addTextSegment(remainingUrl.substring(0, dbHostIndex))
        addEnvVariable(template, "hostName", dbEnvPrefix + "_HOST", dbHost)

        template.addTextSegment(remainingUrl.substring(dbHostIndex + dbHost.length, dbNameIndex))
        addEnvVariable(template, "dbName", dbEnvPrefix + "_DB_NAME", dbName)

        template.addTextSegment(remainingUrl.substring(dbNameIndex + dbName.length))
        return true
    }

    /**
     * The environment-variable prefix is the database type id in upper case.
     */
    private fun calculateDbPrefix(dbProperties: DbProperties) = dbProperties.type.id.uppercase()

    /**
     * The whole value becomes the default of one variable whose suggested name comes from the
     * property key.
     */
    private fun prepareTemplate(template: Template, propertyElement: SpringProperty, propertyValue: String) {
        val propertyKey = propertyElement.key
        val varName = calculateVarName(propertyElement, propertyKey)
        addEnvVariable(template, "environmentVariableName", varName, propertyValue)
    }

    private fun calculateVarName(
        propertyElement: SpringProperty,
        propertyKey: @NlsSafe String?
    ): @NlsSafe String {
        val propertyName = propertyKey?.substringAfterLast('.') ?: ""
        // to be able to detect environment variable for username/password, check parent prefix for jdbc URLs,
        // if a jdbc URL found, env var will be calculated from it
        if (propertyKey != null && (propertyName.equals("username", true)  ||
                        propertyName.equals("password", true))
        ) {
            // For a key such as a.b.username, this looks up a.b.url, then a.b.jdbcUrl, then
            // a.b.jdbc-url in the same source and takes the first that exists.
            val propertyPrefix = propertyKey.substringBeforeLast(".$propertyName")
            val jdbcUrl = arrayOf("url", "jdbcUrl", "jdbc-url").asSequence().mapNotNull { suffix ->
                propertyElement.source?.findProperty("$propertyPrefix.$suffix")
            }.firstOrNull()
            val urlValue = jdbcUrl?.value
            if (urlValue != null && urlValue.startsWith("jdbc:")) {
                val dbProperties = DbProperties.create(urlValue)
                // If the URL has a recognized database type, the result is the type prefix plus
                // the upper-cased name, such as <TYPE>_USERNAME, which matches the names
                // prepareJdbcTemplate produces.
                if (dbProperties !is UnknownDbProperties) {
                    val dbPrefix = calculateDbPrefix(dbProperties)
                    return "${dbPrefix}_${propertyName.uppercase()}"
                }
            }
        }
        // default case
        val varName = propertyKey?.uppercase()?.replace('.', '_')?.replace('-', '_') ?: ""
        // Default naming example: "spring.data.redis-host" becomes "SPRING_DATA_REDIS_HOST", and
        // the leading "SPRING_" is then stripped, giving "DATA_REDIS_HOST". A null key yields an
        // empty name.
        val springPrefix = "SPRING_"
        return if (varName.startsWith(springPrefix)) {
            varName.substring(springPrefix.length)
        } else {
            varName
        }
    }

    /**
     * Emits "${", then an editable variable prefilled with the suggested environment-variable
     * name, then ":" and the original value with "}". The true flag makes the variable stop during
     * template editing.
     */
    private fun addEnvVariable(template: Template, templateVarName: String, envVariable: String, defaultValue: String) {
        template.addTextSegment("\${")
        template.addVariable(VariableNode(templateVarName, TextExpression(envVariable)), true)
        template.addTextSegment(":$defaultValue}")
    }
}
