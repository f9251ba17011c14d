/*
 * Holds the rule expressions and a securityMatcher string, and turns the rules into builder
 * segments in the order the builder needs.
 */
package com.telsaria.ampsbb.facet.security.dialog.requests

import com.telsaria.ampsbb.facet.security.configurer.AuthBuilderSegment
import com.telsaria.ampsbb.security.SecurityModel

open class AuthorizeRequestsModel(
        val expressions: List<AuthModelExpression>,
        var securityMatcher: String = ""
) : SecurityModel() {

    /**
     * The sort is stable, so catch-all rules move last and the rest keep their order: rules [All,
     * A, B] give segments for A, then B, then All.
     */
    fun buildSegments(isBoot3: Boolean): List<AuthBuilderSegment> = expressions
        .sortedWith(
            compareBy<AuthModelExpression> { if (it.pathsMatchingBuilder.matcher == Matcher.All) 1 else 0 }
        ).flatMap { it.buildSegments(isBoot3) }

    companion object {
        fun empty(): AuthorizeRequestsModel {
            return AuthorizeRequestsModel(emptyList())
        }
    }

    fun isEmpty(): Boolean {
        return expressions.isEmpty()
    }
}
