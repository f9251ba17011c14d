/*
 * Kinds of profile entry, each with a display title and a sort order.
 */
package com.telsaria.ampsbb.settings.configurable

enum class ProfileType(val title: String, val order: Int) {
    GROUP("Group", 0),
    PROFILE("Profile", 1),
}
