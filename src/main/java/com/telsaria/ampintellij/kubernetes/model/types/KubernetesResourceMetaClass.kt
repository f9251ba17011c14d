/*
 * Meta class for a top-level resource. Its init adds apiVersion and kind with completing scalar
 * types, running after the base class init and before any subclass init.
 */
package com.telsaria.ampintellij.kubernetes.model.types

import com.telsaria.ampintellij.kubernetes.schema.KubernetesSpec
import com.telsaria.ampintellij.kubernetes.schema.Schema

open class KubernetesResourceMetaClass(
    typeName: String,
    spec: KubernetesSpec,
    schema: Schema? = null
) : KubernetesMetaClass(typeName, spec, schema) {
    init {
        addFeature("apiVersion", ApiVersionType.INSTANCE)
        addFeature("kind", KubernetesKindType.INSTANCE)
    }
}
