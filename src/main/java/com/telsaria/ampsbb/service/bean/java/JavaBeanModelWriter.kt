/*
 * Writes a property value into a Java bean factory method by editing its PSI tree. writeValue
 * first tries to overwrite an argument that already supplies the property, using the same
 * setter-then-constructor lookup as the reader. Otherwise it inserts a set<Property> call before
 * the first return statement. When the method returns a new expression, that expression is first
 * turned into a local variable.
 */
package com.telsaria.ampsbb.service.bean.java

import com.telsaria.ampintellij.util.capitalize
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampsbb.service.bean.BeanModelWriter
import com.telsaria.ampsbb.type.PsiValueProvider
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiNewExpression
import com.intellij.psi.PsiReferenceExpression
import com.intellij.psi.PsiReturnStatement
import com.intellij.psi.util.PsiTreeUtil

class JavaBeanModelWriter(val project: Project) : BeanModelWriter {

    /**
     * Created on first use and tied to the project passed to the constructor.
     */
    private val psiElementFactory by lazy {
        PsiElementFactory.getInstance(project)
    }

    override fun writeValue(psiMethod: PsiMethod, beanClass: PsiClass, propertyName: String, value: Any?) {
        val methodBody = psiMethod.body ?: return
        // try to write value to existing PsiMethod expression
        if (writeValueToPsiElement(psiMethod, propertyName, value)) {
            return
        }
        val bodyReturnNode = PsiTreeUtil.findChildOfType(psiMethod, PsiReturnStatement::class.java) ?: return

        val returnValue = bodyReturnNode.returnValue
        val returnValueReference = returnValue as? PsiReferenceExpression
        var variableName = returnValueReference?.referenceName

        val templateHelper = TemplateHelper.getInstance(psiMethod)

        val propertySetterName = "set${propertyName.capitalize()}"

        // allMethods includes inherited methods, so a setter declared in a superclass also counts.
        // Only overloads with exactly one parameter qualify.
        val isSetterFound = beanClass.allMethods.none {
            it.name == propertySetterName && it.parameterList.parametersCount == 1
        }

        // if bean doesn't have a setter for this property
        if (isSetterFound) {
            return
        }

        if (returnValueReference == null) {
            // Returns without change when the return holds neither a reference nor a new
            // expression.
            val returnExpression = PsiTreeUtil.findChildOfType(bodyReturnNode, PsiNewExpression::class.java) ?: return

            // The variable name comes from the bean's simple name, so ServerConfig gives
            // serverConfig. The declaration uses the qualified name, which is shortened afterwards
            // when a TemplateHelper is available.
            variableName = beanClass.name!!.decapitalize()

            val variableDeclaration = psiElementFactory.createStatementFromText("""
                |${beanClass.qualifiedName} $variableName = ${returnExpression.text};          
            """.trimMargin(), psiMethod)

            templateHelper?.shortenReferences(variableDeclaration)

            // Both new statements are added before the old return while it is still in the body,
            // and the return is replaced last. The result reads `ServerConfig serverConfig = new
            // ServerConfig(); serverConfig.setPort(8080); return serverConfig;`.
            methodBody.addBefore(variableDeclaration, bodyReturnNode)

            val modVariableExpression = psiElementFactory.createStatementFromText("""
                |$variableName.$propertySetterName(${wrapValue(value)});
            """.trimMargin(), psiMethod)

            methodBody.addBefore(modVariableExpression, bodyReturnNode)

            val returnVariableExpression = psiElementFactory.createStatementFromText("""
                |return $variableName;
            """.trimMargin(), psiMethod)

            bodyReturnNode.replace(returnVariableExpression)
        } else {
            // The return already names a variable, so only the setter call is inserted ahead of
            // it.
            val modVariableExpression = psiElementFactory.createStatementFromText("""
                |$variableName.$propertySetterName(${wrapValue(value)});
            """.trimMargin(), psiMethod)

            methodBody.addBefore(modVariableExpression, bodyReturnNode)
        }
    }

    /**
     * Returns whether an existing value holder was found and passed to PsiValueProvider. On false,
     * writeValue goes on to insert a setter call.
     */
    private fun writeValueToPsiElement(psiMethod: PsiMethod, propertyName: String, value: Any?): Boolean {
        val tempConstructorValueHolder = JavaBeanModelUtils.findConstructorPropertySetter(psiMethod, propertyName)
        var expressionNode: PsiElement? = null

        val propertySetter = JavaBeanModelUtils.findExistPropertySetter(psiMethod, propertyName)
        if (propertySetter != null) {
            expressionNode = JavaBeanModelUtils.readMethodValue(propertySetter)
        }

        if (expressionNode == null) {
            expressionNode = tempConstructorValueHolder
        }

        if (expressionNode != null) {
            PsiValueProvider.writeValueToValueHolder(expressionNode, value)
            return true
        } else {
            return false
        }
    }

    /**
     * Both null and the string "null" print as null. Any other value is inserted through its
     * string form unchanged, so 8080 gives setPort(8080), and a string literal must already carry
     * its quotes.
     */
    private fun wrapValue(value: Any?): String {
        return when (value) {
            null -> "null"
            "null" -> "null"
            else -> "$value"
        }
    }
}
