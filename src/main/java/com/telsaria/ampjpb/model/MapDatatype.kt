/*
 * Describes a parameterized map type through the Datatype interface, holding the map's fully
 * qualified name and its key and value types. Package and fully qualified name come from mapFqn
 * alone, while className, label and toString all show the generic form, with the argument names
 * filled in from the nested types.
 */
package com.telsaria.ampjpb.model

import com.intellij.psi.util.ClassUtil

class MapDatatype(
        val mapFqn: String,
        val keyType: Datatype,
        val valueType: Datatype
) : Datatype {

    override val packageName: String
        get() = ClassUtil.extractPackageName(mapFqn)

    /**
     * The simple map name is followed by the nested types' class names, so mapFqn "java.util.Map"
     * with keys named "String" and values named "Integer" gives "Map<String, Integer>".
     */
    override val className: String
        get() = ClassUtil.extractClassName(mapFqn) + "<${keyType.className}, ${valueType.className}>"

    override val fqn: String
        get() = mapFqn

    override val label: String
        get() = className

    override fun toString(): String {
        return className
    }

    /**
     * Two instances are equal only when the map name and both nested types are equal, so hashCode
     * combines the same three values.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MapDatatype

        if (mapFqn != other.mapFqn) return false
        if (keyType != other.keyType) return false
        if (valueType != other.valueType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = mapFqn.hashCode()
        result = 31 * result + keyType.hashCode()
        result = 31 * result + valueType.hashCode()
        return result
    }
}
