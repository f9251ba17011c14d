/*
 * MapStruct component model choices; toString returns each constant's model name string.
 */
package com.telsaria.ampjpb.action.creation.mapping

enum class MapStructComponentModel(private val modelName: String) {
    SPRING("spring"),
    CDI("cdi"),
    DEFAULT("");

    override fun toString(): String {
        return modelName
    }
}
