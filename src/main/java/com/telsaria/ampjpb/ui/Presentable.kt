/*
 * Implementers must supply text; description defaults to null.
 */
package com.telsaria.ampjpb.ui

/**
 * An option shown to the user: its [text] and an optional [description] (e.g. a hint beside it).
 */
interface Presentable {
    val text: String
    val description: String?
        get() = null
}
