/*
 * Works out which query-method operators to offer for a property of a given PSI type. `suggest`
 * makes a new `ResultSet` for each call, and `fillResultSet` adds fixed operator groups to it
 * according to type checks. Every operator goes through the completion keywords filter before it
 * is stored, so the returned set holds filtered operators.
 */
package com.telsaria.ampsbb.spring.data.query.method.expression

import com.telsaria.ampjpb.model.Part
import com.intellij.psi.PsiType
import com.intellij.psi.util.InheritanceUtil
import com.intellij.psi.util.TypeConversionUtil

object PredicateOperatorSuggester {
    private val EQUALITY_OPERATORS = sequenceOf(Part.Type.NEGATING_SIMPLE_PROPERTY, Part.Type.SIMPLE_PROPERTY)
            .map { Operator.fromPartType(it) }
            .plus(Operator.SILENT_OPERATOR)
            .toSet()

    private val IN_OPERATORS = sequenceOf(Part.Type.IN, Part.Type.NOT_IN)
            .map { Operator.fromPartType(it) }
            .toSet()

    /**
     * Null checks plus the equality and in groups make up the base that every type receives.
     */
    private val COMMON_OPERATORS = sequenceOf(Part.Type.IS_NOT_NULL, Part.Type.IS_NULL)
            .map { Operator.fromPartType(it) }
            .toSet() + EQUALITY_OPERATORS + IN_OPERATORS

    private val TEXT_OPERATORS = sequenceOf(Part.Type.NOT_LIKE, Part.Type.LIKE, Part.Type.STARTING_WITH, Part.Type.ENDING_WITH)
            .map { Operator.fromPartType(it) }
            .toSet()

    private val COMPARISON_OPERATORS = sequenceOf(Part.Type.BETWEEN, Part.Type.LESS_THAN, Part.Type.LESS_THAN_EQUAL,
            Part.Type.GREATER_THAN, Part.Type.GREATER_THAN_EQUAL, Part.Type.BEFORE, Part.Type.AFTER)
            .map { Operator.fromPartType(it) }
            .toSet()

    private val BOOLEAN_OPERATORS = sequenceOf(Part.Type.TRUE, Part.Type.FALSE)
            .map { Operator.fromPartType(it) }
            .toSet()

    private val ARRAY_OPERATORS = sequenceOf(Part.Type.IS_NOT_EMPTY, Part.Type.IS_EMPTY, Part.Type.NOT_CONTAINING, Part.Type.CONTAINING)
            .map { Operator.fromPartType(it) }
            .toSet()

    fun suggest(type: PsiType, keywordsFilter: CompletionKeywordsFilter): Set<Operator> =
            ResultSet(keywordsFilter).apply { fillResultSet(type, this) }.results

    /**
     * The common group is always added first, before any type check can return.
     */
    private fun fillResultSet(type: PsiType, resultSet: ResultSet) {
        resultSet.addAll(COMMON_OPERATORS)

        // Boolean and numeric types return early, so they never reach the inheritance checks
        // below.
        if (TypeConversionUtil.isBooleanType(type)) {
            resultSet.addAll(BOOLEAN_OPERATORS)
            return
        }
        if (TypeConversionUtil.isNumericType(type)) {
            resultSet.addAll(COMPARISON_OPERATORS)
            return
        }
        // From here on the checks do not exclude each other, so a type that matches several gets
        // the union of their groups.
        if (TypeConversionUtil.isEnumType(type)) {
            resultSet.addAll(TEXT_OPERATORS)
            resultSet.addAll(COMPARISON_OPERATORS)
        }
        // For character sequences, the text, array and equality groups are each added both plain
        // and ignore-case.
        if (isInheritor(type, "java.lang.CharSequence")) {
            resultSet.addAllWithIgnoreCase(TEXT_OPERATORS)
            resultSet.addAllWithIgnoreCase(ARRAY_OPERATORS)
            resultSet.addAllWithIgnoreCase(EQUALITY_OPERATORS)
        }
        if (isInheritor(type, "java.lang.Comparable")) {
            resultSet.addAll(COMPARISON_OPERATORS)
        }
        if (isInheritor(type, "java.lang.Iterable")) {
            resultSet.addAll(ARRAY_OPERATORS)
        }
    }

    private fun isInheritor(type: PsiType, baseClass: String): Boolean =
            InheritanceUtil.isInheritor(type, baseClass)


    /**
     * Applies the keywords filter to every operator before adding it to `results`.
     */
    private class ResultSet(private val filter: CompletionKeywordsFilter) {
        val results = mutableSetOf<Operator>()

        // Returns whether `results` changed, as reported by `MutableSet.addAll`; `fillResultSet`
        // ignores this value.
        fun addAll(operators: Collection<Operator>): Boolean =
                addAllInner(operators.withKeywordsFilter())

        // Adds each operator both as is and in its ignore-case variant
        fun addAllWithIgnoreCase(operators: Collection<Operator>) {
            val tuned = operators.withKeywordsFilter()

            // Filtering happens before the ignore-case variants are made, so four text operators
            // give up to eight entries.
            addAllInner(tuned + tuned.map { it.withIgnoreCase() })
        }

        private fun Collection<Operator>.withKeywordsFilter(): List<Operator> =
                map { it.withKeywordsFilter(filter) }

        private fun addAllInner(operators: Collection<Operator>): Boolean = results.addAll(operators)
    }
}
