/*
 * Splits a query method name with PREFIX_TEMPLATE into subject and predicate text, then reads the
 * distinct, count, exists, delete and limit flags from the subject with separate regexes. The
 * predicate, without its leading "By", goes to Predicate, which cuts off the OrderBy clause,
 * removes one AllIgnoreCase marker and splits the rest at Or, then at And, into Part objects. All
 * state is fixed in the constructor.
 */
package com.telsaria.ampjpb.model

import java.util.regex.Pattern

/**
 * A derived repository query method name split into its subject ("findDistinctTop3") and its
 * predicate ("ByNameAndAgeOrderByNameDesc"), keeping the source text of both.
 */
class PartTree(source: String) {
    /** The subject text including the method prefix, or null when the name has no query prefix. */
    val subjectSource: String?

    /** The text from "By" on (empty when the name has no query prefix). */
    val predicateSource: String

    val methodPrefix: String?
    val isDistinct: Boolean
    val isCountProjection: Boolean
    val isExistsProjection: Boolean
    val isDelete: Boolean
    val limitPrefix: String?
    val maxResults: Int?

    val predicateNodes: List<OrPart>
    val isAllIgnoreCase: Boolean
    val orderBySource: OrderBySource

    init {
        val matcher = PREFIX_TEMPLATE.matcher(source)
        if (matcher.find()) {
            // matcher.end() falls just after "By", so minus 2 splits before it:
            // "findDistinctTop3ByName" gives subject "findDistinctTop3" and predicate "ByName";
            // "findAll" has no "By", so no match.
            subjectSource = source.substring(0, matcher.end() - 2)
            predicateSource = source.substring(matcher.end() - 2)
            methodPrefix = matcher.group(1)
        } else {
            subjectSource = null
            predicateSource = ""
            methodPrefix = null
        }
        val subject = subjectSource.orEmpty()
        isDistinct = subject.contains(Subject.DISTINCT)
        // Each template ends in "By", so it is appended to the bare subject: "countDistinct"
        // becomes "countDistinctBy" and sets isCountProjection, while "findDistinct" matches none
        // of the three.
        isCountProjection = Subject.COUNT_BY_TEMPLATE.matcher(subject + "By").find()
        isExistsProjection = Subject.EXISTS_BY_TEMPLATE.matcher(subject + "By").find()
        isDelete = Subject.DELETE_BY_TEMPLATE.matcher(subject + "By").find()
        val limited = Subject.LIMITED_QUERY_TEMPLATE.matcher(subject + "By")
        // Group 3 is First or Top and group 4 its digits: "findDistinctTop3" gives "Top" and 3,
        // "findFirst" gives 1, and count, exists or delete subjects are never limited since the
        // template takes only query verbs.
        if (limited.find()) {
            limitPrefix = limited.group(3)
            maxResults = limited.group(4)?.takeIf { it.isNotEmpty() }?.toInt() ?: 1
        } else {
            limitPrefix = null
            maxResults = null
        }
        val predicate = Predicate(predicateSource.removePrefix("By"))
        predicateNodes = predicate.nodes
        isAllIgnoreCase = predicate.isAllIgnoreCase
        orderBySource = predicate.orderBySource
    }

    /** All parts of the predicate, OR groups in order. */
    val parts: List<Part>
        get() = predicateNodes.flatMap { it.children }

    /** One OR group of the predicate: its AND-joined parts. */
    class OrPart(source: String) {
        /**
         * Split points need an upper-case or non-ASCII letter after "And": "NameAndAge" gives Name
         * and Age, while "Anderson" stays whole.
         */
        val children: List<Part> = split(source, "And").filter { it.isNotEmpty() }.map { Part(it) }
    }

    /** The "OrderBy…" clause: each property with its direction. */
    class OrderBySource(clause: String) {
        /**
         * Zero-width split after each Asc or Desc: "NameDescAgeAsc" gives "NameDesc" and "AgeAsc";
         * an empty clause leaves only an empty piece, which is dropped, so isBlank is true.
         */
        val orders: List<Order> = split(clause, "(?<=Asc|Desc)").filter { it.isNotEmpty() }.map { Order(it) }
        val isBlank: Boolean get() = orders.isEmpty()
    }

    class Order(source: String) {
        val isDescending: Boolean = source.endsWith("Desc")
        /**
         * "NameDesc" yields "name", descending; a bare "Name" is ascending.
         */
        val property: String = source.removeSuffix("Desc").removeSuffix("Asc").replaceFirstChar { it.lowercaseChar() }
    }

    class Subject {
        companion object {
            const val DISTINCT = "Distinct"
            @JvmField val COUNT_BY_TEMPLATE: Pattern = Pattern.compile("^count(\\p{Lu}.*?)??By")
            @JvmField val EXISTS_BY_TEMPLATE: Pattern = Pattern.compile("^(exists)(\\p{Lu}.*?)??By")
            @JvmField val DELETE_BY_TEMPLATE: Pattern = Pattern.compile("^(delete|remove)(\\p{Lu}.*?)??By")
            @JvmField val LIMITED_QUERY_TEMPLATE: Pattern =
                Pattern.compile("^($QUERY_PATTERN)($DISTINCT)?(First|Top)(\\d*)?(\\p{Lu}.*?)??By")
        }
    }

    class Predicate(source: String) {
        val nodes: List<OrPart>
        val isAllIgnoreCase: Boolean
        val orderBySource: OrderBySource

        init {
            // Only the first "OrderBy" counts: "NameOrderByAgeDesc" gives body "Name" and clause
            // "AgeDesc".
            val orderByIdx = source.indexOf(ORDER_BY)
            val body = if (orderByIdx >= 0) source.substring(0, orderByIdx) else source
            orderBySource = OrderBySource(if (orderByIdx >= 0) source.substring(orderByIdx + ORDER_BY.length) else "")
            // Only the first AllIgnoreCase or AllIgnoringCase is cut out, wherever it sits:
            // "NameAndAgeAllIgnoreCase" leaves "NameAndAge".
            val ignoreCase = Regex(ALL_IGNORE_CASE).find(body)
            isAllIgnoreCase = ignoreCase != null
            val predicate = if (ignoreCase != null) body.removeRange(ignoreCase.range) else body
            // Or splits before And, so And binds tighter: "AAndBOrC" gives the groups [A, B] and
            // [C].
            nodes = split(predicate, "Or").filter { it.isNotEmpty() }.map { OrPart(it) }
        }

        companion object {
            const val ALL_IGNORE_CASE = "AllIgnor(ing|e)Case"
            const val ORDER_BY = "OrderBy"
        }
    }

    companion object {
        private const val QUERY_PATTERN = "find|read|get|query|search|stream"
        private const val COUNT_PATTERN = "count"
        private const val EXISTS_PATTERN = "exists"
        private const val DELETE_PATTERN = "delete|remove"

        /** A query method name prefix: the verb (group 1), the optional subject, then "By". */
        @JvmField
        val PREFIX_TEMPLATE: Pattern =
            Pattern.compile("^($QUERY_PATTERN|$COUNT_PATTERN|$EXISTS_PATTERN|$DELETE_PATTERN)((\\p{Lu}.*?))??By")

        /** Splits at a keyword that is followed by an upper-case letter (the next property). */
        private fun split(text: String, keyword: String): List<String> =
            text.split(Regex("$keyword(?=(\\p{Lu}|\\P{InBASIC_LATIN}))"))
    }
}
