/*
 * Finds Flyway result lines in console output with one regex and returns only the matched range,
 * bold and with no hyperlink.
 */
package com.telsaria.ampjpb.flyway

import com.intellij.execution.filters.Filter
import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Font
import java.util.regex.Pattern

/**
 * Shows Flyway's outcome lines in the console in bold: applied or validated migrations, an up to
 * date schema, and a failed migration or validation.
 */
class FlywayStatusFilter : Filter {

    override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
        val matcher = STATUS.matcher(line)
        if (!matcher.find()) {
            return null
        }
        // entireLength ends with this line, so the line starts at entireLength minus its length.
        // For example, 120 and a 40-character line give 80, and a match at 10..30 becomes 90..110.
        val startLineIdx = entireLength - line.length
        val attributes = TextAttributes().apply { fontType = Font.BOLD }
        return Filter.Result(startLineIdx + matcher.start(), startLineIdx + matcher.end(), null, attributes)
    }

    companion object {
        private val STATUS = Pattern.compile(
            "Successfully (?:applied|validated) \\d+ migrations?.*|Schema .+ is up to date\\. No migration necessary\\.|" +
                "Migration of schema .+ failed!.*|Validate failed:.*"
        )
    }
}
