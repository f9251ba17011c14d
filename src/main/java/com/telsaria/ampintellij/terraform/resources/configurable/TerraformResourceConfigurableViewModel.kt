/*
 * Holds the editable state behind a Terraform resource configuration form and writes the chosen
 * resources, providers, locals, outputs, variables and files into one TFConfiguration. A
 * PropertyGraph carries two linked properties, the resource name and the target file name. Without
 * a default file name, the file name follows the resource name. Subclasses implement
 * createResource and use the add helpers. Those helpers read the current name and file name when
 * they run, so the form values should be settled before resources are created.
 */
package com.telsaria.ampintellij.terraform.resources.configurable

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFProvider
import com.telsaria.ampintellij.terraform.model.TFResource
import com.telsaria.ampintellij.terraform.model.TFVariable
import com.telsaria.ampintellij.terraform.model.addOutput
import com.telsaria.ampintellij.terraform.model.addResource
import com.telsaria.ampintellij.terraform.model.addVariable
import com.telsaria.ampintellij.terraform.model.calculateResourceName
import com.telsaria.ampintellij.terraform.model.findResourceByName
import com.telsaria.ampintellij.terraform.model.getOrCreateConfigurationFile
import com.telsaria.ampintellij.terraform.model.hasVariable
import com.telsaria.ampintellij.terraform.model.hcl.TFHclBlock
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFHclIdentifier
import com.telsaria.ampintellij.terraform.model.hcl.tfExpr
import com.telsaria.ampintellij.terraform.model.utils.findProviderName
import com.telsaria.ampintellij.terraform.model.utils.getProvidersByName
import com.telsaria.ampintellij.terraform.providers.TerraformProviderService
import com.telsaria.ampintellij.terraform.resources.TFResourceType
import com.telsaria.ampintellij.terraform.resources.TerraformResourceKind
import com.telsaria.ampintellij.terraform.util.TFValue
import com.telsaria.ampintellij.terraform.util.TFVariableValue
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolderBase
import java.nio.file.Path

abstract class TerraformResourceConfigurableViewModel(
    val tfConfiguration: TFConfiguration,
    val defaultFileName: String? = null,
    val resourceType: TFResourceType,
    defaultName: String,
    protected val settings: TerraformConfigurableSettings
) : UserDataHolderBase() {

    val graph = PropertyGraph()

    /**
     * The name is computed once, on first read. Text stored under NAME_KEY takes precedence over
     * the constructor default. calculateResourceName then derives the final name from it within
     * tfConfiguration for this resource type. NAME_KEY therefore only has an effect if it is set
     * before tfName is first read.
     */
    val tfNameProp = graph.lazyProperty {
        val defaultName = getUserData(NAME_KEY) ?: defaultName

        tfConfiguration.calculateResourceName(
            resourceType,
            defaultName
        )
    }
    /**
     * When no default file name is given, the initial file name is simply the computed resource
     * name.
     */
    val fileNameProp = graph.lazyProperty {
        defaultFileName ?: tfName
    }

    init {
        // Without a default file name, the file name follows the resource name until edited
        if (defaultFileName == null) {
            fileNameProp.dependsOn(tfNameProp, true) { tfName }
        }
    }

    val tfName get() = tfNameProp.get()
    val fileName get() = fileNameProp.get()

    /**
     * True only when findResourceByName finds no resource of this view model's type with that
     * name.
     */
    fun checkTfNameUnique(name: String): Boolean {
        return tfConfiguration.findResourceByName(
            resourceType,
            name
        ) == null
    }

    /**
     * Subclass hook that writes the configured blocks into tfConfiguration; the declared return
     * type allows null.
     */
    abstract fun createResource(): TFResource?

    fun addResource(
        resourceType: TFResourceType = this.resourceType,
        preferredName: String? = null,
        provider: TFProvider? = null,
        init: TFHclBlock.() -> Unit = {}
    ): TFResource {
        // The preferred name falls back to the current tfName. The file name is read at call time,
        // so every block added in one pass lands in the same file unless the property changes
        // between calls.
        val name = preferredName ?: tfName
        return tfConfiguration.addResource(
            resourceType,
            name,
            fileName,
            provider,
            init
        )
    }

    fun addResource(
        providerId: String,
        type: String,
        preferredName: String? = null,
        provider: TFProvider? = null,
        init: TFHclBlock.() -> Unit = {}
    ): TFResource {
        // Wraps the provider id and type as a managed resource (kind RESOURCE) and delegates to
        // the overload above.
        return addResource(
            TFResourceType(providerId, type, TerraformResourceKind.RESOURCE),
            preferredName,
            provider,
            init
        )
    }

    fun addDataSource(
        providerId: String,
        type: String,
        preferredName: String? = null,
        provider: TFProvider? = null,
        init: TFHclBlock.() -> Unit = {}
    ): TFResource {
        // Identical to the resource overload, except the type is built with kind DATA, so a data
        // block is produced.
        return addResource(
            TFResourceType(providerId, type, TerraformResourceKind.DATA),
            preferredName,
            provider,
            init
        )
    }

    fun addProviderProperty(
        providerId: String, key: String, expr: TFHclExpression
    ) {
        // An unknown providerId silently does nothing. Otherwise the local provider name is
        // resolved from the bean's source and name. Only the first provider block with that name
        // receives the property, and nothing is set when none exists.
        val providerBean = TerraformProviderService.getInstance().findProvider(providerId) ?: return
        val providerName = tfConfiguration.findProviderName(providerBean.source, providerBean.name)
        val provider = tfConfiguration.getProvidersByName(providerName).firstOrNull()
        provider?.setProperty(key, expr)
    }

    fun findProviderProperty(providerId: String, key: String): TFHclExpression? {
        // Uses the same lookup chain as addProviderProperty and returns null when the provider is
        // unknown, has no block, or lacks the key.
        val providerBean = TerraformProviderService.getInstance().findProvider(providerId) ?: return null
        val providerName = tfConfiguration.findProviderName(providerBean.source, providerBean.name)
        val provider = tfConfiguration.getProvidersByName(providerName).firstOrNull()
        return provider?.findProperty(key)
    }

    fun addLocal(key: String, value: TFHclExpression) {
        // Locals go into the current target file, which is created if needed; if the call yields
        // null, the local is dropped.
        val file = tfConfiguration.getOrCreateConfigurationFile(fileName)
        file?.addLocal(key, value)
    }

    /**
     * Unlike resources and locals, outputs are added without passing the target file name.
     */
    fun addOutput(name: String, expression: TFHclExpression) {
        tfConfiguration.addOutput(name, expression)
    }

    fun addOutput(name: String, expr: String) {
        // The raw string is turned into an expression by tfExpr before being added.
        addOutput(name, tfExpr(expr))
    }

    fun addVariable(
        name: String, type: TFHclExpression,
        sensitive: Boolean = false,
    ): TFVariable {
        return tfConfiguration.addVariable(
            name, type,
            sensitive
        )
    }

    fun addVariable(
        name: String,
        type: String,
        sensitive: Boolean = false
    ): TFVariable {
        // The type text is wrapped as an identifier, so "string" becomes the bare identifier
        // string rather than a quoted literal.
        return addVariable(name, TFHclIdentifier.of(type), sensitive)
    }

    protected fun TFValue.createVariableIfMissing(
        type: String,
        sensitive: Boolean = false
    ): TFValue {
        when (this) {
            is TFVariableValue -> {
                // Only a TFVariableValue with a non-blank name triggers creation. The name is
                // trimmed first, so " db_pass " checks and creates db_pass. Any other TFValue, or
                // a blank name, returns the receiver unchanged.
                val name = variable?.trim()?.takeIf { it.isNotEmpty() } ?: return this
                // An existing variable with that name is left untouched, so repeated calls never
                // add duplicates.
                if (!tfConfiguration.hasVariable(name)) {
                    addVariable(
                        name,
                        type,
                        sensitive
                    )
                }
            }
            else -> {}
        }

        return this
    }

    fun addFile(path: Path, content: String = "") {
        // The path is passed as its string form, with content defaulting to empty.
        tfConfiguration.addFile(path.toString(), content)
    }

    fun shouldShowFileNameField(): Boolean {
        // The field shows when the file name is not fixed, or when SHOW_FILENAME_FIELD_KEY is
        // true; an absent key counts as false.
        return defaultFileName == null || SHOW_FILENAME_FIELD_KEY.get(this, false)
    }

    companion object {
        val NAME_KEY = Key.create<String>("tf.resource.name")
        val SHOW_FILENAME_FIELD_KEY = Key.create<Boolean>("tf.show.filename.field")
    }
}
