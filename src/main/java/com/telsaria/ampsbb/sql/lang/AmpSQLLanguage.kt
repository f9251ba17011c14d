/*
 * Defines the language with ID "Amplicode SQL" as a single shared instance.
 */
package com.telsaria.ampsbb.sql.lang

import com.intellij.lang.Language

/**
 * Amplicode SQL language
 */
class AmpSQLLanguage private constructor() : Language("Amplicode SQL") {
    companion object {
        @JvmStatic
        val INSTANCE = AmpSQLLanguage()
    }
}
