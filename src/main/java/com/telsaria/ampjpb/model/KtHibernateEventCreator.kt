package com.telsaria.ampjpb.model

import com.telsaria.ampjpb.action.creation.hibernateEvent.HibernateEventCreator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.psi.KtDeclaration
import org.jetbrains.kotlin.psi.KtNamedFunction
import org.jetbrains.kotlin.psi.KtPsiFactory
import org.jetbrains.kotlin.psi.getOrCreateBody
import org.jetbrains.uast.UMethod

class KtHibernateEventCreator(project: Project): HibernateEventCreator(project) {

    private val factory = KtPsiFactory(project, markGenerated = false)

    override fun getStatementExpression(entities: List<Entity>, psiClass: PsiClass): PsiElement? {
        var statement = ""
        var elseIfBranch = ""
        entities.forEach {
            val fqn = it.fqn
            // Example: entities A and B give "if (entity is A) {…} else if (entity is B) {…}". The
            // separator is empty only before the first branch.
            statement += "${elseIfBranch}if (entity is $fqn) {\nTODO(\"handle logic...\")\n}"
            elseIfBranch = " else "
        }
        if (statement.isEmpty()) return null
        return factory.createExpression(statement)
    }

    override fun addCastExpressionToMethod(parameterName: String, uMethod: UMethod, methodName: String, statementExpression: PsiElement) {
        val statements = uMethod.sourcePsi as? KtNamedFunction ?: return
        val body = statements.bodyBlockExpression ?: return
        val brace = body.lBrace ?: return
        // "object" is a Kotlin keyword and has to be escaped
        val methodPrefix = methodName.replaceFirst("get", "").let { StringUtil.decapitalize(it) }
                .let { if (it == "object") "`$it`" else it }
        val expressionStatement = factory.createProperty("val entity = ${parameterName}?.${methodPrefix}")

        // Each insertion lands right after the brace, so the elements are added in reverse order.
        // The result reads: entity val, newline, if chain, then a newline if the brace had no
        // whitespace after it.
        if (brace.nextSibling !is PsiWhiteSpace) {
            body.addAfter(factory.createNewLine(), brace)
        }
        body.addAfter(statementExpression, brace)
        body.addAfter(factory.createNewLine(), brace)
        body.addAfter(expressionStatement, brace)
    }

    override fun addLoggerToClass(psiClass: PsiClass) {
        val lightClass = psiClass as? KtLightClass ?: return
        val clazz = lightClass.kotlinOrigin as? KtClassOrObject ?: return
        val body = clazz.getOrCreateBody()
        val brace = body.lBrace ?: return
        // The trailing blank lines separate the logger from the declarations that follow the
        // opening brace.
        val declaration = factory.createDeclaration<KtDeclaration>("private val logger = org.slf4j.LoggerFactory.getLogger(javaClass)").apply {
            add(factory.createWhiteSpace("\n\n"))
        }
        clazz.getOrCreateBody().addAfter(declaration, brace)
    }


}
