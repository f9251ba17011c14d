/*
 * Sections a method expression's text can end in, chosen by QueryMethodExpression.
 */
package com.telsaria.ampsbb.spring.data.query.method.expression

enum class QueryPart {
    Method, Predicates, Order
}
