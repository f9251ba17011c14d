/*
 * Meta class for a type that could not be resolved. It has no apiVersion or kind fields, only one
 * catch-all field.
 */
package com.telsaria.ampintellij.kubernetes.model.types

import com.telsaria.ampintellij.kubernetes.schema.KubernetesSpec
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlAnything

class UnresolvedKubernetesMetaClass(
    typeName: String,
    spec: KubernetesSpec
) : KubernetesMetaClass(typeName, spec) {
    init {
        // The field allows any key and any value, sequence items included. Empty values are also
        // allowed.
        addAnyNameFeature(YamlAnything.getInstance()).apply {
            withRelationSpecificType(
                Field.Relation.SEQUENCE_ITEM,
                YamlAnything.getInstance()
            )
            withEmptyValueAllowed(true)
        }
    }
}
