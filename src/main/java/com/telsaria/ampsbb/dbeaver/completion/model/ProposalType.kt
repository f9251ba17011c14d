/*
 * Kinds of SQL element or token that a completion proposal can stand for.
 */
package com.telsaria.ampsbb.dbeaver.completion.model

enum class ProposalType {
    KEYWORD, CATALOG, SCHEMA, TABLE, COLUMN, LITERAL, UNKNOWN
}
