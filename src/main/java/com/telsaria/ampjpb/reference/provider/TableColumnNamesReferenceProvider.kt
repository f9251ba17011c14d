/*
 * Base for attribute values that list several column names separated by commas or whitespace.
 * Subclasses supply the table name and the raw text. createReferences then makes one reference per
 * name, and each one's completion excludes names already listed.
 */
package com.telsaria.ampjpb.reference.provider

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference

abstract class TableColumnNamesReferenceProvider : JPsiReferenceProvider() {

    abstract fun getTableName(attributeValue: PsiElement): String?

    abstract fun getColumnNames(attributeValue: PsiElement): String?

    fun createReferences(attributeValue: PsiElement): Array<PsiReference> {
        val tableName = getTableName(attributeValue) ?: return PsiReference.EMPTY_ARRAY
        val result = mutableListOf<PsiReference>()

        var columnNames = getColumnNames(attributeValue) ?: ""
        if (columnNames.isBlank()) {
            // A blank value still gets one reference with an empty range, so column completion is
            // offered inside an empty attribute.
            return arrayOf(TableColumnNameReference(tableName, columnNames, attributeValue, TextRange.EMPTY_RANGE))
        }

        // For example, "id, name" matches "id" at 0..1 and "name" at 4..7. These become text
        // ranges 1..3 and 5..9 after the quote shift.
        val foundColumnNames = COLUMN_NAME_PATTERN.findAll(columnNames)
        // findAll is a lazy sequence, so this toList and the forEach below each run the regex over
        // the text.
        val alreadyExistsNames = foundColumnNames.mapNotNull { it.value }.toList()

        foundColumnNames.forEach { matchedColumn ->
            val columnName = matchedColumn.value
            val matchedRange = matchedColumn.range
            // shifted by one to skip the opening quote of the attribute value
            var textRange = TextRange(matchedRange.first + 1, matchedRange.first + 1 + columnName.length)
            result += object : TableColumnNameReference(tableName, columnName, attributeValue, textRange) {
                override fun filterColumnName(columnName: String): Boolean {
                    // Any name already in the list, including the one under the caret, is left out
                    // of this reference's completion.
                    return !alreadyExistsNames.contains(columnName)
                }
            }
        }
        return result.toTypedArray()
    }

    companion object {
        /**
         * A name is any run of characters other than whitespace and commas.
         */
        private val COLUMN_NAME_PATTERN = "([^\\s,]+)".toRegex()
    }

}
