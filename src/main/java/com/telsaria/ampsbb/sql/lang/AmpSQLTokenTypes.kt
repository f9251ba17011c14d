/*
 * Holds a single token type, SQL_TEXT, tied to AmpSQLLanguage.
 */
package com.telsaria.ampsbb.sql.lang

import com.intellij.psi.tree.IElementType

class AmpSQLTokenTypes {
    companion object {
        val SQL_TEXT = IElementType("SQL_TEXT", AmpSQLLanguage.INSTANCE)
    }
}
