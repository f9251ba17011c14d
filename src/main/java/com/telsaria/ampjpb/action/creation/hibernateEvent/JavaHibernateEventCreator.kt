/*
 * Builds Java code for an event listener with the PSI element factory. getStatementExpression
 * makes an if/else-if chain that tests a local named entity against each given entity class.
 * addCastExpressionToMethod puts that chain, and a declaration of entity filled from a call on the
 * method parameter, at the top of the method body. addLoggerToClass adds either a Lombok @Slf4j
 * annotation or an explicit slf4j logger field.
 */
package com.telsaria.ampjpb.action.creation.hibernateEvent

import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationInfo
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.pom.java.LanguageLevel
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiField
import com.intellij.psi.util.PsiUtil
import org.jetbrains.uast.UDeclaration
import org.jetbrains.uast.UMethod
import org.jetbrains.uast.toUElement

class JavaHibernateEventCreator(project: Project) : HibernateEventCreator(project) {

    private val elementFactory: PsiElementFactory = JavaPsiFacade.getInstance(project).elementFactory

    override  fun getStatementExpression(entities: List<Entity>, psiClass: PsiClass): PsiElement? {
        var textBeforeIf = ""
        // Java 16 and later allow a pattern variable in instanceof, so the test and the cast fit
        // on one line; older levels need a separate cast declaration.
        val isJavaLanguageAtLeast16 = PsiUtil.getLanguageLevel(psiClass).isAtLeast(LanguageLevel.JDK_16)
        val builder = StringBuilder()
        entities.forEach {
            val entityFqn = it.fqn
            val paramName = StringUtil.decapitalize(it.className);

            if (isJavaLanguageAtLeast16) {
                builder.append(textBeforeIf + "if (entity instanceof ${entityFqn} ${paramName}) {")
            } else {
                builder.append(textBeforeIf + "if (entity instanceof ${entityFqn}) {")
                builder.append("""
            ${entityFqn} ${paramName} = (${entityFqn}) entity;""")
            }
            builder.append("""
            //TODO handle logic...
}""")

            // Each branch after the first gets an else prefix, so entities Order and Item give: if
            // (entity instanceof Order order) {...} else if (entity instanceof Item item) {...}.
            textBeforeIf = " else "
        }

        val statementText = builder.toString()
        // An empty entity list gives no text, so null is returned rather than parsing an empty
        // statement.
        if (statementText.length == 0) {
            return null
        }

        return elementFactory.createStatementFromText(statementText, psiClass)
    }

    override fun addCastExpressionToMethod(parameterName: String, uMethod: UMethod, methodName: String, statementExpression: PsiElement) {
        val psiMethod = uMethod.javaPsi
        val methodBody = psiMethod.body ?: return
        val lBrace = methodBody.lBrace ?: return

        val entityFieldText = "Object entity = ${parameterName}.${methodName}();\n"
        val entityField = elementFactory.createStatementFromText(entityFieldText, psiMethod)
        // Both go right after the opening brace, so the declaration added second lands above the
        // chain that reads entity.
        methodBody.addAfter(statementExpression, lBrace)
        methodBody.addAfter(entityField, lBrace)
    }

    override fun addLoggerToClass(psiClass: PsiClass) {
        // With Lombok present the class gets @Slf4j and no field; if no appender exists for the
        // class, nothing is added.
        if (HProjectUtils.isLombokAvailable(psiClass)) {
            val annotationAppender = AnnotationAppender.getInstance(psiClass) ?: return
            annotationAppender.append(psiClass.toUElement() as UDeclaration, arrayOf(AnnotationInfo("lombok.extern.slf4j.Slf4j")))
            return
        }
        val fieldText = "private static final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger(${psiClass.name}.class);"
        val psiField = elementFactory.createFieldFromText(fieldText, psiClass)
        psiClass.add(psiField)
    }
}
