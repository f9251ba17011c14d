/*
 * Names of the template variables and functions that EntityNameTemplate writes and parses.
 */
package com.telsaria.ampjpb.ui.settings

object EntityNameTemplatesConstants {
    const val classNameVar = "className"
    const val fieldNameVar = "fieldName"

    const val underscoreFun = "underscore"
    const val toLowerCaseFun = "toLowerCase"
    const val toUpperCaseFun = "toUpperCase"
    const val pluralizeFun = "pluralize"
}
