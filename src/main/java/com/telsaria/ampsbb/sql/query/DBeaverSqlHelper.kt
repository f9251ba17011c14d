/*
 * Prepares native SQL from repository query annotations for execution, and turns the text an
 * execution returns into a table model. If the SQL has named (:name) or positional (?1)
 * placeholders, a dialog is built from the method's parameters and the placeholders found. The
 * returned values are then spliced back in, quoted where the parameter's type calls for it. Result
 * text is split into a column header and rows by a CSV reader, with fallbacks for blank text and
 * plain messages.
 */
package com.telsaria.ampsbb.sql.query

import com.telsaria.ampintellij.util.surroundIfNot
import com.telsaria.ampjpb.util.getStringAttributeFromUAnnotation
import com.telsaria.ampsbb.sql.editor.ExecutionResultTableModel
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiType
import com.opencsv.CSVReader
import java.io.StringReader
import org.jetbrains.uast.UParameter

object DBeaverSqlHelper {

    /**
     * A method parameter as the dialog sees it: the name used to match placeholders and whether
     * its values need single quotes.
     */
    data class Parameter(val name: String, val shouldQuote: Boolean)

    /**
     * Named placeholders are checked first, so SQL holding both kinds only has its named ones
     * filled. Returns null when the dialog yields no result, and returns the SQL unchanged when no
     * placeholder is found.
     */
    fun askFillSqlParametersIfNeeded(project: Project, sql: String, parameters: List<UParameter>): String? {
        return when {
            namedParamPlaceholderRegex.containsMatchIn(sql) -> fillNamedParameters(project, sql, parameters)
            positionalParamPlaceholderRegex.containsMatchIn(sql) -> fillPositionalParameters(project, sql, parameters)
            else -> sql
        }
    }

    private fun fillNamedParameters(project: Project, sql: String, parameters: List<UParameter>): String? {
        val parameterNamesToType = parameters.map { Parameter(getParameterName(it), shouldQuote(it)) }
        // Duplicate names collapse into one set, so ":id ... :id" asks for a value once and both
        // spots get it.
        val placeholders = namedParamPlaceholderRegex.findAll(sql)
            .mapNotNull { it.groupValues.getOrNull(1) }
            .toSet()
        val userParameters = SqlParametersDialog.createForNamedParameters(project, parameterNamesToType, placeholders)
            .showAndGetResult()
            ?: return null
        return replacePlaceholders(namedParamPlaceholderRegex, sql, parameterNamesToType, userParameters, true)
    }

    private fun fillPositionalParameters(project: Project, sql: String, parameters: List<UParameter>): String? {
        val parameterNamesToType = parameters.map { Parameter(getParameterName(it), shouldQuote(it)) }
        val placeholders = positionalParamPlaceholderRegex.findAll(sql)
            .mapNotNull { it.groupValues.getOrNull(1)?.toIntOrNull() }
            .toSet()
        val userParameters = SqlParametersDialog.createForIndexedParameters(project, parameterNamesToType, placeholders)
            .showAndGetResult()
            ?: return null
        return replacePlaceholders(positionalParamPlaceholderRegex, sql, parameterNamesToType, userParameters, false)
    }

    private fun getParameterName(parameter: UParameter): String {
        val annotation = parameter.findAnnotation("org.springframework.data.repository.query.Param")
        return annotation
            ?.let { it.getStringAttributeFromUAnnotation("value") }
            ?: parameter.name
    }

    /**
     * True for any type a String can be assigned to, and for the listed date and time classes by
     * qualified name. Numbers, booleans and other types are inserted bare.
     */
    private fun shouldQuote(parameter: UParameter): Boolean {
        val stringType = PsiType.getJavaLangString(parameter.manager, parameter.resolveScope)
        val dateTypes = listOf(
            "java.util.Date",
            "java.time.LocalDate",
            "java.time.LocalDateTime",
            "java.time.ZonedDateTime",
            "java.sql.Date",
            "java.sql.Timestamp",
            "java.time.Instant",
        )
        return when {
            parameter.type.isAssignableFrom(stringType) -> true
            parameter.type is PsiClassType -> (parameter.type as PsiClassType).resolve()?.qualifiedName in dateTypes
            else -> false
        }
    }

    /**
     * Rewrites each placeholder match with its text value. Named placeholders find their parameter
     * by name; positional ones are 1-based, so "?1" maps to index 0. Matches with no matching
     * parameter are not quoted.
     */
    private fun replacePlaceholders(regex: Regex, sql: String, parameters: List<Parameter>, userParameters: Map<String, String>, named: Boolean): String {
        return regex.replace(sql) {
            val placeholderName = it.groupValues.getOrNull(1) ?: return@replace it.value
            val userParameter = userParameters[placeholderName]
            val parameter = when (named) {
                true -> parameters.firstOrNull { it.name == placeholderName }
                false -> parameters.getOrNull(placeholderName.toInt() - 1)
            }
            val shouldQuote = parameter?.shouldQuote ?: false
            when {
                // With no value given, a quoted type gets an empty string literal and any other
                // type gets SQL null. For example, a String parameter yields '' and an int yields
                // null.
                userParameter == null -> if (shouldQuote) "''" else "null"
                // Typing null gives SQL null even for quoted types, instead of the string 'null'.
                userParameter == "null" -> "null"
                shouldQuote -> userParameter.surroundIfNot('\'')
                else -> userParameter
            }
        }
    }

    fun buildResultModel(executionResult: String): ExecutionResultTableModel {
        val (columnNames, rows) = parseSqlCsvResult(executionResult)
        return ExecutionResultTableModel(rows, columnNames)
    }

    /**
     * Blank text and text with no ";\n" each become a one-cell table holding the raw text under a
     * fixed header. Otherwise the line-ending semicolons are dropped before CSV parsing, so
     * "a,b;\n1,2;\n" gives header [a, b] and one row [1, 2].
     */
    private fun parseSqlCsvResult(text: String): Pair<Array<String>, Array<Array<String>>> {
        val columnsNames: Array<String>
        val rows: Array<Array<String>>
        if (text.isBlank())
            return arrayOf("Empty Response") to arrayOf(arrayOf(text))
        if (!text.contains(";\n")) {
            return arrayOf("Statement Execution Messages") to arrayOf(arrayOf(text))
        }
        val formattedText = text.replace(";\n", "\n")
        val values = CSVReader(StringReader(formattedText)).readAll()
        columnsNames = values.removeFirst()
        rows = values.toTypedArray()
        return columnsNames to rows
    }

    /**
     * The lookbehind skips the second colon of "::", so a cast such as "x::int" is not taken for a
     * placeholder.
     */
    private val namedParamPlaceholderRegex = Regex("(?<!:):(\\w+)")
    private val positionalParamPlaceholderRegex = Regex("\\?(\\d+)")
}
