/*
 * Names the two pagination styles, with a display title and a boolean check for each.
 */
package com.telsaria.ampsbb.delegate.crud

enum class PaginationType(val title: String) {

    PAGE("Page"),
    WINDOW("Window");

    val isPage
        get() = this == PAGE

    val isWindow
        get() = this == WINDOW
}
