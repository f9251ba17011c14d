/*
 * A SQL_TEXT leaf token that can itself host injected languages. Its escaper copies text through
 * unchanged: decode appends the host's whole text, and getOffsetInHost returns the decoded offset
 * as is, so decoded and host offsets coincide.
 */
package com.telsaria.ampsbb.sql.lang.psi

import com.telsaria.ampsbb.sql.lang.AmpSQLTokenTypes
import com.intellij.psi.LiteralTextEscaper
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.impl.source.tree.LeafElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.openapi.util.TextRange

class AmpSQLString(chars: CharSequence) : LeafPsiElement(AmpSQLTokenTypes.SQL_TEXT, chars), PsiLanguageInjectionHost {
    override fun isValidHost(): Boolean {
        return true
    }

    override fun updateText(text: String): PsiLanguageInjectionHost {
        (node as LeafElement).replaceWithText(text)
        return this
    }

    override fun createLiteralTextEscaper(): LiteralTextEscaper<out PsiLanguageInjectionHost> {
        return object : LiteralTextEscaper<AmpSQLString>(this) {
            override fun decode(rangeInsideHost: TextRange, outChars: StringBuilder): Boolean {
                outChars.append((myHost as AmpSQLString).text)
                return true
            }

            override fun getOffsetInHost(offsetInDecoded: Int, rangeInsideHost: TextRange): Int {
                return offsetInDecoded
            }

            /**
             * False lets the injected text span several lines.
             */
            override fun isOneLine(): Boolean {
                return false
            }
        }
    }
}
