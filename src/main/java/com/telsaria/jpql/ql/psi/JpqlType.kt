/*
 * The five value categories an expression can be typed as, UNKNOWN meaning undetermined.
 */
package com.telsaria.jpql.ql.psi

/**
 * What an expression evaluates to, as far as it can be told from the query text alone; UNKNOWN
 * for paths, parameters and function results, whose type depends on the entity model.
 */
enum class JpqlType {
    UNKNOWN,
    NUMERIC,
    STRING,
    BOOLEAN,
    DATETIME,
}
