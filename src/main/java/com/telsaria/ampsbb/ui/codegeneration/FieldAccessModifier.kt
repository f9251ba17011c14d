/*
 * Access modifiers, each paired with its keyword string.
 */
package com.telsaria.ampsbb.ui.codegeneration

enum class FieldAccessModifier(val modifier: String) {
    PUBLIC("public"),
    PROTECTED("protected"),
    PRIVATE("private")
}
