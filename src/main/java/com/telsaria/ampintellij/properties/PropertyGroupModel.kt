/*
 * Holds one group of properties together with its sort weight and comment label.
 */
package com.telsaria.ampintellij.properties

data class PropertyGroupModel(
    val weight: Int,
    val comment: String,
    val properties: MutableList<SpringProperty>
) : Comparable<PropertyGroupModel> {

    /**
     * Orders groups by ascending weight, then by comment text.
     */
    override fun compareTo(other: PropertyGroupModel): Int {
        val dif = weight - other.weight
        return if (dif != 0) dif else comment.compareTo(other.comment)
    }
}
