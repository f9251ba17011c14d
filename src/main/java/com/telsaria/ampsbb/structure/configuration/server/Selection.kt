/*
 * Holds an optional choice among fixed variants, rejecting an initial choice that is not one of
 * them.
 */
package com.telsaria.ampsbb.structure.configuration.server

class Selection<T>(
    var selected: T?,
    val variants: Array<T>
) {
    init {
        if (selected != null && !variants.contains(selected)) {
            throw IllegalArgumentException("Selected value must be in the variants")
        }
    }
}
