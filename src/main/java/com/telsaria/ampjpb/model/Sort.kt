/*
 * Turns a direction text into ASC or DESC by upper-casing it with Locale.US and comparing it with
 * the constant names; "desc" and "Desc" both give DESC, and any other text throws
 * IllegalArgumentException.
 */
package com.telsaria.ampjpb.model

import java.util.Locale

/**
 * Sorting as Spring Data writes it in @SortDefault/@PageableDefault: the direction of a sort.
 */
object Sort {

    enum class Direction {
        ASC, DESC;

        companion object {
            /** The direction named by the text, in any case; another text is not a direction. */
            @JvmStatic
            fun fromString(value: String): Direction =
                entries.firstOrNull { it.name == value.uppercase(Locale.US) }
                    ?: throw IllegalArgumentException("Invalid value '$value' for a sort direction: 'asc' or 'desc' (in any case)")
        }
    }
}
