/*
 * Supplies PSI patterns that pick out Go template string literals which name a template inside
 * chart templates. templateOrInclude checks the literal's syntactic role. templateName combines
 * that check with the chart-templates filter, so both conditions must hold.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl.psi

import com.goide.template.psi.GoTemplateLiteralExpr
import com.goide.template.psi.GoTemplatePipeline
import com.goide.template.psi.GoTemplateStringLiteral
import com.goide.template.psi.GoTemplateTemplateStatement
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPatterns
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext

object HelmTemplatePatterns {
    fun templateOrInclude(): PatternCondition<GoTemplateStringLiteral> {
        return object : PatternCondition<GoTemplateStringLiteral>("isTemplateReference") {
            override fun accepts(element: GoTemplateStringLiteral, context: ProcessingContext?): Boolean {
                // Inside a `template` statement, only the statement's own name literal counts and
                // no other string in it does; the pipeline check below is skipped in that case.
                val templateStatement = PsiTreeUtil.getParentOfType(element, GoTemplateTemplateStatement::class.java, true)
                if (templateStatement != null) {
                    return templateStatement.stringLiteral == element
                }
                val pipeline = PsiTreeUtil.getParentOfType(element, GoTemplatePipeline::class.java, true) ?: return false

                // For a pipeline like `include "mychart.labels" .`, the first expression must be
                // the identifier include and the second must be this literal; a literal in any
                // other position or under another function is rejected.
                val statementExpr = pipeline.expressionList.firstOrNull() as? GoTemplateLiteralExpr
                val literalExpr = pipeline.expressionList.getOrNull(1) as? GoTemplateLiteralExpr

                if (statementExpr?.literal?.identifier?.text == "include" && literalExpr?.literal?.stringLiteral == element) {
                    return true
                }
                return false
            }
        }
    }

    fun templateName(): PsiElementPattern.Capture<GoTemplateStringLiteral> {
        return PlatformPatterns.psiElement(GoTemplateStringLiteral::class.java)
            .with(HelmChartPatterns.fromChartTemplates())
            .with(templateOrInclude())
    }
}
