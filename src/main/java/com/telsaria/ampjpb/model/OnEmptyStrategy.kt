/*
 * Two empty-value choices, each with a display title.
 */
package com.telsaria.ampjpb.model

enum class OnEmptyStrategy(val title: String) {

    NULLABLE("Nullable"),
    EMPTY("Empty")

}
