/*
 * Resource meta class for resources without a known schema. It keeps the apiVersion and kind
 * fields and accepts every other key.
 */
package com.telsaria.ampintellij.kubernetes.model.types

import com.telsaria.ampintellij.kubernetes.schema.KubernetesSpec
import com.telsaria.ampintellij.kubernetes.schema.Schema
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlAnything

class KubernetesUnknownResourceMetaClass(
    typeName: String,
    spec: KubernetesSpec,
    schema: Schema? = null
) : KubernetesResourceMetaClass(typeName, spec, schema) {
    init {
        // The catch-all field allows any value, including inside sequence items and empty values.
        // Thus any content under an unknown resource fits its type.
        addAnyNameFeature(YamlAnything.getInstance()).apply {
            withRelationSpecificType(
                Field.Relation.SEQUENCE_ITEM,
                YamlAnything.getInstance()
            )
            withEmptyValueAllowed(true)
        }
    }
}
