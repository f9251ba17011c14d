/*
 * Classifies a Spring Data repository method name against an entity's attributes: it reports which
 * section the text ends in, and whether its tail is a keyword, an attribute name or an operator.
 * The constructor parses the text once into a PartTree and computes the prefix, validity and
 * current QueryPart up front. Later calls combine that parse with suffix checks on the raw text.
 * Keyword suffixes are screened through KeywordAwareEntityAttributes, so an attribute name ending
 * in keyword text is not taken as a keyword.
 */
package com.telsaria.ampsbb.spring.data.query.method.expression

import com.telsaria.ampjpb.model.Part
import com.telsaria.ampjpb.model.PartTree
import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel
import com.telsaria.ampsbb.spring.data.query.method.QueryEntityAttribute
import com.telsaria.ampsbb.spring.data.query.method.QueryEntityClass
import com.telsaria.ampsbb.spring.data.query.method.capitalizedName
import com.telsaria.ampsbb.spring.data.query.method.isNameMatchAnyOf

class QueryMethodExpression(
    val expressionText: String,
    entityClass: QueryEntityClass,
) {
    private val entityAttributes = entityClass.attributes
    private val keywordAwareEntityAttributes = KeywordAwareEntityAttributes(entityAttributes)
    val partTree = PartTree(expressionText)
    val prefixText = partTree.methodPrefix
    private val hasMethodPart: Boolean = prefixText != null
    /**
     * Initializers run in declaration order, and computeQueryPart reads hasMethodPart and
     * keywordAwareEntityAttributes, so this line must stay below both.
     */
    val endsWithPart: QueryPart = computeQueryPart()
    val isValid = hasMethodPart
    val isSelectMethod = prefixText in SELECT_METHODS

    fun endsWithAnyOfKeyword(vararg keywords: Keyword): Boolean {
        return keywords.asSequence().any { endsWithKeyword(it) }
    }

    private fun endsWithKeyword(keyword: Keyword): Boolean {
        if (!expressionText.endsWith(keyword.text)) {
            return false
        }
        // The keyword only counts if it is not merely the tail of an attribute name
        return keywordAwareEntityAttributes[keyword].none { it.endsWithAttributeName() }
    }

    fun textAfterLatestKeyword(vararg keywords: Keyword): String {
        assertNotEmpty(keywords)
        // Picks the keyword whose last occurrence is furthest right; a missing keyword scores -1
        // and loses to any found one. For "findByNameAndAge" with keyword texts And and By, And at
        // index 10 beats By at 4, so the result is "Age".
        val (latestDelimiter, latestDelimiterIndex) = keywords
            .asSequence()
            .map { it.text }
            .map { it to expressionText.lastIndexOf(it) }
            .maxBy { it.second }
        val lastPredicateStartIndex = latestDelimiterIndex + latestDelimiter.length
        // When the text ends exactly with the chosen keyword, the start index equals the length
        // and the tail is empty.
        if (lastPredicateStartIndex > expressionText.lastIndex) {
            return ""
        }
        return expressionText.substring(lastPredicateStartIndex)
    }

    fun endsWith(suffix: String): Boolean {
        return expressionText.endsWith(suffix)
    }

    fun endsWithAttribute(): Set<QueryEntityAttribute> {
        return entityAttributes.filter { it.endsWithAttributeName() }.toSet()
    }

    /**
     * Keeps entity attributes whose name matches any property parsed from the order-by section.
     */
    fun findOrderingAttributes(): Set<QueryEntityAttribute> {
        val orderAttrs = partTree.orderBySource.orders
            .map { it.property }.toSet()
        if (orderAttrs.isEmpty()) {
            return emptySet()
        }
        return entityAttributes
            .asSequence()
            .filter { it.isNameMatchAnyOf(orderAttrs) }
            .toSet()
    }

    private fun computeQueryPart(): QueryPart {
        val hasOrderByPart = !partTree.orderBySource.isBlank
        val endsWithOrderByKeyword = endsWithKeyword(Keyword.OrderBy)
        return when {
            // A missing prefix wins; otherwise either a parsed order section or a trailing OrderBy
            // keyword that is not an attribute-name tail selects Order.
            !hasMethodPart -> QueryPart.Method
            (hasOrderByPart || endsWithOrderByKeyword) -> QueryPart.Order
            else -> QueryPart.Predicates
        }
    }

    private fun QueryEntityAttribute.endsWithAttributeName(): Boolean {
        return expressionText.endsWith(capitalizedName)
    }

    fun endsWithAttributeOrOperator(): Boolean {
        if (endsWithAttribute().isNotEmpty()) {
            return true
        }
        // With no trailing attribute name, the last parsed part decides: none gives false, a
        // non-simple type counts as an operator, and a simple property counts only on an exact
        // attribute name.
        val operatorPart = partTree.parts.lastOrNull() ?: return false
        if (operatorPart.type != Part.Type.SIMPLE_PROPERTY) {
            return true
        }
        return entityAttributes.any { it.name == operatorPart.property }
    }

    companion object {

        private fun assertNotEmpty(keywords: Array<out Keyword>) {
            assert(keywords.isNotEmpty()) { "Keywords must not be empty" }
        }

        /**
         * Captions of the method prefixes; isSelectMethod tests prefixText against this list.
         */
        val SELECT_METHODS = RepositoryMethodModel.MethodPrefix.findValues().map { it.caption }
    }
}

/**
 * A null subject gives false; "distinct" is matched in any case.
 */
val QueryMethodExpression.isSelectDistinct: Boolean
    get() = isSelectMethod &&
            partTree.subjectSource?.contains("distinct", ignoreCase = true) == true

/**
 * Unlike isSelectDistinct, "All" is matched case-sensitively.
 */
val QueryMethodExpression.isFindAll: Boolean
    get() = isSelectMethod &&
            partTree.subjectSource?.contains("All") == true
