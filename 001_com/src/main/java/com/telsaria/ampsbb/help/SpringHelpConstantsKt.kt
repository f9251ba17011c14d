@file:JvmName("SpringHelpConstantsKt")

package com.telsaria.ampsbb.help

/**
 * Returns the text after the first occurrence of the prefix. When the prefix is absent, it returns
 * "" instead of the original string.
 */
fun String.helpUrlWithoutPrefix(): String {
    return substringAfter(SpringHelpConstants.HELP_TOPIC_PREFIX, "")
}
