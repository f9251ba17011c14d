/*
 * Lists three answers: no, yes, or yes and regenerate.
 */
package com.telsaria.ampjpb.liquibase.action

enum class UnknownTypeResult {
    NO,
    YES,
    YES_AND_RE_GENERATE
}
