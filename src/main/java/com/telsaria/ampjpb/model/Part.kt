/*
 * Parses one condition of a query method name. fromProperty picks the first Type in ALL whose
 * keyword ends the text, then that type's extractProperty strips the longest matching keyword to
 * leave the property. Text with no keyword falls back to SIMPLE_PROPERTY with the whole text as
 * property, and an empty remainder becomes a null property.
 */
package com.telsaria.ampjpb.model

/**
 * One condition of a derived repository query method name, e.g. "NameStartingWith": the property
 * ("Name") and the condition type found from the keyword it ends with ([Type.STARTING_WITH]).
 */
class Part(source: String) {
    /**
     * Type must be set before property, which is cut using this type's keywords; "AgeIsNull" gives
     * IS_NULL and "Age", while a bare "IsNull" leaves an empty remainder and a null property.
     */
    val type: Type = Type.fromProperty(source)

    /** The property path as written in the method name, without the condition keyword. */
    val property: String? = type.extractProperty(source).takeIf { it.isNotEmpty() }

    /**
     * For a null property this prints "null IS_NULL".
     */
    override fun toString(): String = "$property $type"

    /** Condition types with the keywords that select them; the first keyword is the preferred one. */
    enum class Type(vararg keywords: String) {
        BETWEEN("IsBetween", "Between"),
        IS_NOT_NULL("IsNotNull", "NotNull"),
        IS_NULL("IsNull", "Null"),
        LESS_THAN("IsLessThan", "LessThan"),
        LESS_THAN_EQUAL("IsLessThanEqual", "LessThanEqual"),
        GREATER_THAN("IsGreaterThan", "GreaterThan"),
        GREATER_THAN_EQUAL("IsGreaterThanEqual", "GreaterThanEqual"),
        BEFORE("IsBefore", "Before"),
        AFTER("IsAfter", "After"),
        NOT_LIKE("IsNotLike", "NotLike"),
        LIKE("IsLike", "Like"),
        STARTING_WITH("IsStartingWith", "StartingWith", "StartsWith"),
        ENDING_WITH("IsEndingWith", "EndingWith", "EndsWith"),
        IS_NOT_EMPTY("IsNotEmpty", "NotEmpty"),
        IS_EMPTY("IsEmpty", "Empty"),
        NOT_CONTAINING("IsNotContaining", "NotContaining", "NotContains"),
        CONTAINING("IsContaining", "Containing", "Contains"),
        NOT_IN("IsNotIn", "NotIn"),
        IN("IsIn", "In"),
        NEAR("IsNear", "Near"),
        WITHIN("IsWithin", "Within"),
        REGEX("MatchesRegex", "Matches", "Regex"),
        EXISTS("Exists"),
        TRUE("IsTrue", "True"),
        FALSE("IsFalse", "False"),
        NEGATING_SIMPLE_PROPERTY("IsNot", "Not"),
        SIMPLE_PROPERTY("Is", "Equals");

        val keywords: List<String> = keywords.toList()

        /** How many method arguments the condition takes: two bounds for BETWEEN, none for the checks. */
        val numberOfArguments: Int
            get() = when (this) {
                BETWEEN -> 2
                IS_NULL, IS_NOT_NULL, IS_EMPTY, IS_NOT_EMPTY, TRUE, FALSE, EXISTS -> 0
                else -> 1
            }

        /**
         * Case-sensitive suffix test only, so a keyword in the middle of the text is not seen.
         */
        fun supports(property: String): Boolean = keywords.any { property.endsWith(it) }

        fun extractProperty(part: String): String {
            // Longest matching keyword wins: for "NameIsStartingWith", both "IsStartingWith" and
            // "StartingWith" match, and cutting the 14-character one leaves "Name"; with no match
            // the text comes back unchanged.
            val keyword = keywords.filter { part.endsWith(it) }.maxByOrNull { it.length } ?: return part
            return part.substring(0, part.length - keyword.length)
        }

        companion object {
            /** Types whose keywords are verbs (with "Is…ing", "…ing" and plain forms). */
            @JvmField
            val VERBS: List<Type> = listOf(STARTING_WITH, ENDING_WITH, NOT_CONTAINING, CONTAINING)

            /** Types in matching order: longer, negated forms come before the forms they end with. */
            private val ALL: List<Type> = listOf(
                IS_NOT_NULL, IS_NULL, BETWEEN, LESS_THAN, LESS_THAN_EQUAL, GREATER_THAN, GREATER_THAN_EQUAL,
                BEFORE, AFTER, NOT_LIKE, LIKE, STARTING_WITH, ENDING_WITH, IS_NOT_EMPTY, IS_EMPTY,
                NOT_CONTAINING, CONTAINING, NOT_IN, IN, NEAR, WITHIN, REGEX, EXISTS, TRUE, FALSE,
                NEGATING_SIMPLE_PROPERTY, SIMPLE_PROPERTY
            )

            /**
             * First match in ALL wins, so its order settles overlaps: "AgeIsNotNull" also ends
             * with "Null", but IS_NOT_NULL is tried before IS_NULL.
             */
            @JvmStatic
            fun fromProperty(rawProperty: String): Type = ALL.firstOrNull { it.supports(rawProperty) } ?: SIMPLE_PROPERTY
        }
    }
}
