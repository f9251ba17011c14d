/*
 * Renders a string annotation attribute as source text, turning a multi-line value into either a
 * text block or a chain of concatenated literals. The source language and Java level are read from
 * the PSI element at construction, and toString picks the form from them; a single-line value
 * falls back to the base rendering.
 */
package com.telsaria.ampjpb.intention

import com.telsaria.ampjpb.backend.ed.annotation.AnnotationInfo
import com.telsaria.ampjpb.model.SourceLanguage
import com.intellij.pom.java.LanguageLevel
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiUtil

@Suppress("SpellCheckingInspection")
class MultilineStringValueAttribute(
    value: String,
    psiElement: PsiElement,
) : AnnotationInfo.StringValueAttribute(value) {

    private val sourceLanguage = SourceLanguage.from(psiElement)
    private val languageLevel: LanguageLevel = PsiUtil.getLanguageLevel(psiElement)

    override fun toString(): String {
        if (!value.contains("\n")) {
            return super.toString()
        }

        // Splits on CRLF, LF or a lone CR, so "a\r\nb" gives the two lines a and b.
        val valueLines = value.split("\\r?\\n|\\r".toRegex())
        val valueExpr = StringBuilder()

        // text blocks are used for Kotlin and for Java 15+, string concatenation otherwise
        if (sourceLanguage != SourceLanguage.KOTLIN &&
            (sourceLanguage != SourceLanguage.JAVA || !languageLevel.isAtLeast(LanguageLevel.JDK_15))
        ) {
            // Example for Java 11 with the lines a and b: the result is "a" +, a newline, four
            // spaces, then "b".
            for (li in valueLines.indices) {
                val line = valueLines[li];
                valueExpr.append("\"").append(line).append("\"")

                if (li < valueLines.size - 1) {
                    valueExpr.append(" +\n    ")
                }
            }
        } else {
            valueExpr.append("\"\"\"")

            // Java text blocks need a line break right after the opening quotes, but Kotlin raw
            // strings do not, so Kotlin gets three quotes, a, newline, b, three quotes.
            if (sourceLanguage == SourceLanguage.JAVA) {
                valueExpr.append("\n")
            }

            for (li in valueLines.indices) {
                val line = valueLines[li];
                // Each line is trimmed here, unlike in the concatenation branch, so leading
                // indentation is dropped from the text block.
                valueExpr.append(line.trim())
                if (li < valueLines.size - 1) {
                    valueExpr.append("\n")
                }
            }

            valueExpr.append("\"\"\"")
        }

        return valueExpr.toString()
    }
}
