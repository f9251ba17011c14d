/*
 * Builds a YAML meta-model for Kubernetes files from the OpenAPI spec picked by the settings' API
 * version. Each resource id gets a required root Field, and a generic root covers unknown
 * resources. Schemas become meta types by recursion through getOrComputeYamlMetaType,
 * computeYamlMetaType, buildYamlMetaType and fillKubernetesMetaClass. These share the
 * yamlMetaTypes cache, keyed by type name, so a $ref reuses a type that was already built.
 * Editable and deprecated resource ids are gathered in the same pass, and everything is built once
 * in the constructor.
 */
package com.telsaria.ampintellij.kubernetes.model

import com.telsaria.ampintellij.kubernetes.model.types.KubernetesMetaClass
import com.telsaria.ampintellij.kubernetes.model.types.KubernetesResourceMetaClass
import com.telsaria.ampintellij.kubernetes.model.types.KubernetesUnknownResourceMetaClass
import com.telsaria.ampintellij.kubernetes.model.types.UnresolvedKubernetesMetaClass
import com.telsaria.ampintellij.kubernetes.schema.KubernetesSpec
import com.telsaria.ampintellij.kubernetes.schema.KubernetesSpecHolder
import com.telsaria.ampintellij.kubernetes.schema.ResourceId
import com.telsaria.ampintellij.kubernetes.schema.Schema
import com.telsaria.ampintellij.kubernetes.schema.isResourceDefinition
import com.telsaria.ampintellij.kubernetes.settings.KubernetesSettingsState
import com.intellij.openapi.project.Project
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlAnything
import org.jetbrains.yaml.meta.model.YamlArrayType
import org.jetbrains.yaml.meta.model.YamlBooleanType
import org.jetbrains.yaml.meta.model.YamlIntegerType
import org.jetbrains.yaml.meta.model.YamlMetaType
import org.jetbrains.yaml.meta.model.YamlNumberType
import org.jetbrains.yaml.meta.model.YamlStringType

class KubernetesModel(val project: Project, settings: KubernetesSettingsState) {
    /**
     * Linked collections keep the spec's iteration order in resourceIds and the other exposed
     * sets.
     */
    private val myModels = linkedMapOf<ResourceId, Field>()
    private val myEditableResourceIds = linkedSetOf<ResourceId>()
    private val myDeprecatedResourceIds = linkedSetOf<ResourceId>()

    val resourceIds: Set<ResourceId>
        get() = myModels.keys

    val editableResourceIds: Set<ResourceId>
        get() = myEditableResourceIds

    val deprecatedResourceIds: Set<ResourceId>
        get() = myDeprecatedResourceIds

    /**
     * Assigned as the last step of buildModel, which init runs, so it is set once construction
     * succeeds.
     */
    private lateinit var myGenericModel: Field

    val genericModel: Field
        get() = myGenericModel

    /**
     * Keys are definition names or composite paths such as "Type:prop" or "Type:prop:items"; array
     * types are never stored here.
     */
    private val yamlMetaTypes = mutableMapOf<String, YamlMetaType>()

    init {
        buildModel(settings)
    }

    /**
     * Ids the spec does not define fall back to the generic root instead of returning null.
     */
    fun getResourceModel(resourceId: ResourceId): Field {
        return myModels[resourceId] ?: myGenericModel
    }

    private fun buildModel(settings: KubernetesSettingsState) {
        val spec = getSpec(settings)
        myModels.clear()
        myEditableResourceIds.clear()
        myDeprecatedResourceIds.clear()
        for ((resourceId, definition) in spec.getResourceDefinitions()) {
            // The type comes from definition.id, not the resource id; an id missing from the
            // spec's definitions yields an UnresolvedKubernetesMetaClass.
            val type = getOrComputeYamlMetaType(definition.id, spec)
            myModels[resourceId] = Field("<root>", type).setRequired()
            if (definition.editable) {
                myEditableResourceIds += resourceId
            }
            if (isDeprecated(definition.id, definition.schema)) {
                myDeprecatedResourceIds += resourceId
            }
        }
        myGenericModel = Field("<root>", KubernetesUnknownResourceMetaClass("", spec))
    }

    /**
     * Three-step fallback: cached type, then a freshly computed one from the definitions map, then
     * an unresolved placeholder.
     */
    private fun getOrComputeYamlMetaType(typeName: String, spec: KubernetesSpec): YamlMetaType {
        return yamlMetaTypes[typeName]
            ?: spec.openApiSpec.definitions[typeName]?.let { schema -> computeYamlMetaType(typeName, schema, spec) }
            ?: UnresolvedKubernetesMetaClass(typeName, spec)
    }

    private fun computeYamlMetaType(typeName: String, schema: Schema, spec: KubernetesSpec): YamlMetaType {
        // A $ref is resolved by name after stripping the prefix, e.g. "#/definitions/Foo" looks up
        // "Foo"; if the prefix is absent, the whole ref string is used.
        schema.ref?.let { ref ->
            return getOrComputeYamlMetaType(ref.substringAfter("#/definitions/"), spec)
        }
        // Arrays are not cached; their item type is computed under the name "$typeName:items", and
        // a missing items schema accepts anything.
        if (schema.type == Schema.Type.ARRAY) {
            return YamlArrayType(
                schema.items?.let { computeYamlMetaType("$typeName:items", it, spec) ?: YamlAnything.getInstance() }
                    ?: YamlAnything.getInstance()
            )
        }
        // The type is registered before its features are filled, so self-references resolve to it
        return buildYamlMetaType(typeName, schema, spec).also {
            yamlMetaTypes[typeName] = it
            // Only meta classes get features; scalar types are shared instances and need no
            // filling.
            if (it is KubernetesMetaClass) {
                fillKubernetesMetaClass(it)
            }
        }
    }

    private fun buildYamlMetaType(typeName: String, schema: Schema, spec: KubernetesSpec): YamlMetaType {
        // A schema counts as having properties if it is typed OBJECT, lists any property, or
        // declares additional properties.
        val hasProperties = schema.type == Schema.Type.OBJECT || schema.properties?.isNotEmpty() == true || schema.getAdditionalProperties() != null
        return when (schema.type) {
            Schema.Type.UNKNOWN, Schema.Type.STRING, Schema.Type.DATE -> YamlStringType.getInstance()
            Schema.Type.BOOLEAN -> YamlBooleanType.getSharedInstance()
            Schema.Type.INTEGER -> YamlIntegerType.getInstance(false)
            Schema.Type.NUMBER -> YamlNumberType.getInstance(false)
            else -> if (hasProperties) {
                buildYamlObjectMetaType(schema, typeName, spec)
            } else {
                null
            }
        } ?: YamlAnything.getInstance()
    }

    private fun buildYamlObjectMetaType(schema: Schema, typeName: String, spec: KubernetesSpec): YamlMetaType {
        // The resource-specific class is used only for a resource definition that lists at least
        // one resource id.
        return if (schema.isResourceDefinition() && schema.resourceIds?.isNotEmpty() == true) {
            KubernetesResourceMetaClass(typeName, spec, schema)
        } else {
            KubernetesMetaClass(typeName, spec, schema)
        }
    }

    private fun fillKubernetesMetaClass(metaClass: KubernetesMetaClass) {
        val typeName = metaClass.typeName
        val spec = metaClass.spec
        // A meta class without a schema stays without features.
        val schema = metaClass.schema ?: return
        schema.properties?.forEach { (name, prop) ->
            if (metaClass.findFeatureByName(name) == null) {
                val type = computeYamlMetaType("$typeName:$name", prop, spec)
                val feature = metaClass.addFeature(name, type)
                if (schema.required?.contains(name) == true) {
                    feature.setRequired()
                }
                if (isDeprecated(name, prop)) {
                    feature.setDeprecated()
                }
            }
        }
        // Additional properties become one feature that matches any key name.
        schema.getAdditionalProperties()?.let { prop ->
            val type = computeYamlMetaType("$typeName:additionalProperties", prop, spec)
            metaClass.addAnyNameFeature(type)
        }
    }

    private fun getSpec(settings: KubernetesSettingsState): KubernetesSpec {
        val apiVersion = settings.apiVersion
        // A missing spec throws IllegalStateException, which makes the constructor fail.
        return KubernetesSpecHolder.getInstance().getSchema(apiVersion)
            ?: error("Spec is missing for Kubernetes API version $apiVersion")
    }

    /**
     * An explicit deprecated flag always wins. A property literally named "deprecated" is not
     * flagged because of its description. Otherwise the description is matched ignoring case, so
     * "Deprecated: use X" yields true.
     */
    private fun isDeprecated(name: String, schema: Schema): Boolean {
        return when {
            schema.deprecated -> true
            name == "deprecated" -> false
            schema.description?.contains("deprecated", ignoreCase = true) ?: false -> true
            else -> false
        }
    }
}
