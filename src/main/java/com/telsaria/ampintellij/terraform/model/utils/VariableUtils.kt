/*
 * Resolves HCL expressions to the variable name they reference, or to a constant string, following
 * local values through findLocal recursively. Both functions unwrap a string of the form "${...}":
 * getMatchingVariableName reparses the inner text with tfExpr, while getConstantValue only follows
 * "local." references. Any other expression kind gives null.
 */
package com.telsaria.ampintellij.terraform.model.utils

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.findLocal
import com.telsaria.ampintellij.terraform.model.hcl.RawTFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression
import com.telsaria.ampintellij.terraform.model.hcl.TFHclLiteral
import com.telsaria.ampintellij.terraform.model.hcl.TFHclSelect
import com.telsaria.ampintellij.terraform.model.hcl.TFHclString
import com.telsaria.ampintellij.terraform.model.hcl.getExpressions
import com.telsaria.ampintellij.terraform.model.hcl.tfExpr

fun TFConfiguration.getMatchingVariableName(expr: TFHclExpression): String? = when (expr) {
    is TFHclSelect -> expr.getExpressions().let {
        // The first part must be var or local and the second names it; fewer than two parts cannot
        // be resolved.
        if (it.size < 2) null
        else
            when (it[0].asText()) {
                "var" -> it[1].asText()
                "local" -> getMatchingVariableName(findLocal(it[1].asText())?.value ?: return null)
                else -> null
            }
    }
    is TFHclString -> {
        val value = expr.value
        // For "${var.region}" the inner text var.region is parsed again and resolves to region.
        if (value.startsWith("\${") && value.endsWith("}")) {
            val exprText = value.substring(2, value.length - 1)
            getMatchingVariableName(tfExpr(exprText))
        }
        else null
    }
    is RawTFHclExpression -> {
        val exprText = expr.asText()
        if (exprText.startsWith("var.")) {
            // For var.vpc.id only vpc is returned, since text after the next dot is dropped.
            exprText.substringAfter("var.").substringBefore(".")
        }
        else if (exprText.startsWith("local.")) {
            // A missing local stops resolution with null through the early return.
            getMatchingVariableName(findLocal(exprText.substringAfter("local.").substringBefore("."))?.value ?: return null)
        }
        else null
    }
    else -> null
}

/**
 * Literals of any type are converted with toString; null or any other expression kind gives null.
 */
fun TFConfiguration.getConstantValue(expr: TFHclExpression?): String? = when (expr) {
    is TFHclString -> {
        val value = expr.value
        // A plain string is returned as is, while one with an embedded interpolation such as
        // "a-${var.b}" gives null.
        if (value.startsWith("\${") && value.endsWith("}")) {
            val exprText = value.substring(2, value.length - 1)
            if (exprText.startsWith("local.")) {
                // A local is followed recursively; any other wrapped expression, such as
                // "${var.x}", is not constant and gives null.
                getConstantValue(findLocal(exprText.substringAfter("local.").substringBefore("."))?.value ?: return null)
            }
            else null
        }
        else if (value.contains("\\$\\{[^}]+}".toRegex())) null else value
    }
    is TFHclLiteral<*> -> expr.value.toString()
    else -> null
}
