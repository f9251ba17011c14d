/*
 * Base YAML meta class for Kubernetes types. It keeps the spec and optional schema it was built
 * from, and adds helpers for declaring named fields and a catch-all field.
 */
package com.telsaria.ampintellij.kubernetes.model.types

import com.telsaria.ampintellij.kubernetes.schema.KubernetesSpec
import com.telsaria.ampintellij.kubernetes.schema.Schema
import org.jetbrains.yaml.meta.model.Field
import org.jetbrains.yaml.meta.model.YamlMetaClass
import org.jetbrains.yaml.meta.model.YamlMetaType

/**
 * A type name containing ':' gets the second name "object". For example, "a:B" becomes "object",
 * while "string" stays "string".
 */
open class KubernetesMetaClass(
    typeName: String,
    val spec: KubernetesSpec,
    val schema: Schema? = null
) : YamlMetaClass(typeName, if (typeName.contains(':')) "object" else typeName) {

    fun addFeature(name: String, type: YamlMetaType): Field =
        this.addFeature(Field(name, type))

    /**
     * The "<any>" field with withAnyName matches keys of any name. Passing isArray lets the field
     * take many values.
     */
    fun addAnyNameFeature(type: YamlMetaType, isArray: Boolean = false) =
        addFeature(Field("<any>", type)).apply {
            this.withAnyName()
            if (isArray)
                withMultiplicityMany()
        }

}
