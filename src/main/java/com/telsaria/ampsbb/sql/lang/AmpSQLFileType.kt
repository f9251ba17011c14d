/*
 * Describes the file type for AmpSQLLanguage: it has a fixed name and description, uses "sql" as
 * its default extension and shows a plugin icon.
 */
package com.telsaria.ampsbb.sql.lang

import com.telsaria.ampjpb.JpaIcons
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import javax.swing.Icon

/**
 * [AmpSQLLanguage] file type
 */
class AmpSQLFileType private constructor() : LanguageFileType(AmpSQLLanguage.INSTANCE) {
    override fun getName(): @NlsSafe String {
        return "SQLFile"
    }

    override fun getDescription(): @NlsContexts.Label String {
        return "SQL by Amplicode"
    }

    override fun getDefaultExtension(): @NlsSafe String {
        return "sql"
    }

    override fun getIcon(): Icon {
        return JpaIcons.SQL_FILE
    }

    /**
     * The private constructor leaves this shared instance as the only one; other code compares
     * against it, for example with an is-check or by extension lookup.
     */
    companion object {
        @JvmStatic
        val INSTANCE = AmpSQLFileType()
    }
}
