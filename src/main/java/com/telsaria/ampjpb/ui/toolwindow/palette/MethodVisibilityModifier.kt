/*
 * Lists the visibility choices for generated repository methods across Java and Kotlin.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

enum class MethodVisibilityModifier {
    PUBLIC,
    PROTECTED,
    PACKAGE_PRIVATE,
    PRIVATE,
    INTERNAL,
    DEFAULT,
}
