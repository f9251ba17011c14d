/*
 * Maps a Go template field chain in a Helm chart to the list of keys it reaches from the root
 * context, such as [Values, image, tag]. getFieldChainFullPath walks left through qualifiers,
 * variables and parenthesized pipelines. When a chain starts at the bare dot, it takes its path
 * from the nearest enclosing with or range statement. Range iteration adds an "<iter>" segment.
 * Each private helper returns null when the path cannot be traced, and only the public entry point
 * turns that into a partial result.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl

import com.goide.template.psi.GoTemplateElseStatement
import com.goide.template.psi.GoTemplateExpression
import com.goide.template.psi.GoTemplateFieldChainExpr
import com.goide.template.psi.GoTemplateParenthesesExpr
import com.goide.template.psi.GoTemplatePipeline
import com.goide.template.psi.GoTemplateRangeStatement
import com.goide.template.psi.GoTemplateRangeVarDeclaration
import com.goide.template.psi.GoTemplateStatement
import com.goide.template.psi.GoTemplateVarDeclaration
import com.goide.template.psi.GoTemplateVarDefinition
import com.goide.template.psi.GoTemplateVariableExpr
import com.goide.template.psi.GoTemplateWithStatement
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

object HelmPathUtils {
    fun getFieldChainFullPath(expr: GoTemplateFieldChainExpr): List<String> {
        val qualifier = expr.qualifier
        // If a qualifier's path cannot be traced, this falls back to the enclosing statement's
        // path; if that also fails, the result is just this identifier.
        val prefix = (qualifier?.let { getFullPath(it) } ?: getParentStatement(expr)?.let {
            getStatementFullPath(it)
        }) ?: emptyList()

        // Example: .tag inside {{ with .Values.image }} gives [Values, image] plus tag, so
        // [Values, image, tag].
        return prefix + expr.identifier.text
    }

    private fun getFullPath(expr: GoTemplateExpression): List<String>? {
        return when (expr) {
            is GoTemplateFieldChainExpr -> getFieldChainFullPath(expr)
            is GoTemplateVariableExpr -> getVariableExprFullPath(expr)
            is GoTemplateParenthesesExpr -> expr.pipeline?.let { getPipelineFullPath(it) }
            else -> null
        }
    }

    private fun getPipelineFullPath(pipeline: GoTemplatePipeline): List<String>? {
        // Only the last expression of the pipeline is traced, and an empty pipeline yields null.
        return pipeline.expressionList.lastOrNull()?.let { getFullPath(it) }
    }

    private fun getVariableExprFullPath(expr: GoTemplateVariableExpr): List<String>? {
        // $ is the root context, so it contributes no segments.
        if (expr.variable.text == "$") {
            return emptyList()
        }
        val varDefinition = expr.reference.resolve() as? GoTemplateVarDefinition ?: return null
        return varDefinition.getVarDefinitionFullPath()
    }

    private fun GoTemplateVarDefinition.getVarDefinitionFullPath(): List<String>? {
        val declaration = parent as? GoTemplateVarDeclaration ?: return null
        // In a range declaration such as $i, $v := range .items, only the last variable names the
        // element, so $i gives null while $v gives [items, <iter>].
        if (declaration is GoTemplateRangeVarDeclaration && declaration.varDefinitionList.lastOrNull() != this) {
            return null
        }

        val declarationFullPath = declaration.pipeline?.let { getPipelineFullPath(it) }
        return if (declaration is GoTemplateRangeVarDeclaration) {
            declarationFullPath?.plus("<iter>")
        } else {
            declarationFullPath
        }
    }

    private fun getStatementFullPath(statement: GoTemplateStatement): List<String>? {
        return when (statement) {
            is GoTemplateWithStatement -> statement.actualPipeline?.let { getPipelineFullPath(it) }
            is GoTemplateRangeStatement -> statement.actualPipeline?.let { getPipelineFullPath(it)?.plus("<iter>") }
            else -> null
        }
    }

    // Finds the nearest enclosing with/range statement whose body (not its own pipeline or else branch) holds the element.
    private fun getParentStatement(element: PsiElement): GoTemplateStatement? {
        // The strict search starts above the element itself, so a statement is never treated as
        // its own parent.
        val parentStatement = PsiTreeUtil.getParentOfType(element, GoTemplateStatement::class.java, true) ?: return null
        return when (parentStatement) {
            is GoTemplateWithStatement, is GoTemplateRangeStatement -> {
                // An else branch is resolved against the next statement outward rather than
                // against this one.
                if (element is GoTemplateElseStatement) {
                    getParentStatement(parentStatement)
                } else {
                    val pipeline = when (parentStatement) {
                        is GoTemplateWithStatement -> parentStatement.actualPipeline
                        is GoTemplateRangeStatement -> parentStatement.actualPipeline
                        else -> null
                    }
                    // An element inside the statement's own pipeline is traced against the outer
                    // context, and so is any statement that has no pipeline.
                    if (pipeline != null && !PsiTreeUtil.isAncestor(pipeline, element, false)) {
                        parentStatement
                    } else {
                        getParentStatement(parentStatement)
                    }
                }
            }
            else -> getParentStatement(parentStatement)
        }
    }

    private val GoTemplateWithStatement.actualPipeline: GoTemplatePipeline?
        get() {
            // In the variable form, such as with $x := .a, the pipeline is held by the
            // declaration.
            return pipeline ?: varDeclaration?.pipeline
        }

    private val GoTemplateRangeStatement.actualPipeline: GoTemplatePipeline?
        get() {
            return pipeline ?: rangeVarDeclaration?.pipeline
        }
}

/**
 * Extension form of HelmPathUtils.getFieldChainFullPath for callers.
 */
fun GoTemplateFieldChainExpr.fullPath(): List<String> {
    return HelmPathUtils.getFieldChainFullPath(this)
}
