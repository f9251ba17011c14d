/*
 * Base for column references. Its unresolved message names the expression's evaluated string, or
 * an empty string when the expression is not a constant.
 */
package com.telsaria.ampsbb.sql.reference

import com.telsaria.ampsbb.sql.msg.SQLBundle
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.evaluateString

abstract class ColumnReference(uExpression: UExpression) : DBSchemaBasedReference(uExpression) {

    override fun getUnresolvedMessage() =
        SQLBundle.message("inspection.UnresolvedDbReferenceInspection.Column", (uExpression.evaluateString() ?: ""))
}
