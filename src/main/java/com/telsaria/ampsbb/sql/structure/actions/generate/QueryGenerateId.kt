/*
 * Names the four generated query kinds, each with a `textId` string.
 */
package com.telsaria.ampsbb.sql.structure.actions.generate

enum class QueryGenerateId(val textId: String) {
    DELETE("tableDelete"),
    INSERT("tableInsert"),
    SELECT("tableSelect"),
    UPDATE("tableUpdate"),
}
