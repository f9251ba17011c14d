/*
 * Generates Kotlin mapping code that turns a Spring MultipartFile into an InputStream, and is used
 * only in controller files. It matches when PsiFileTypeUtil reports the target type as an input
 * stream. The generated snippet declares a nullable InputStream variable and assigns the upload's
 * stream only when the upload is not empty. The mapped value is that variable's name, and
 * java.io.IOException is declared as thrown.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.VariableMappingExpressionResultWithException
import com.telsaria.ampsbb.intention.exposemethod.PsiFileTypeUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class MultipartFileToStreamExpressionGenerator(val project: Project) : MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.CONTROLLER_FILE)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType) =
        fromFqn.canonicalText == "org.springframework.web.multipart.MultipartFile" &&
            PsiFileTypeUtil.isInputStream(project, toFqn)

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        val paramName = mapperMethodExpression.methodExpression("", false)
        // For example, a base of "avatar" gives a variable named "avatarInputStream".
        val variableText = "${paramName}InputStream"
        // This lambda ignores the preview and mutability flags. It always emits a nullable var,
        // because the variable starts as null and is reassigned inside the if. The type name is
        // written fully qualified.
        return VariableMappingExpressionResultWithException(
            toFqn,
            variableText,
            { expression, variable, _, _ ->
                val inputStream = "java.io.InputStream"
                """var $variable: $inputStream? = null                     
                       if (!$expression.isEmpty()) {
                           $variable = $expression.inputStream            
                       }""".trimIndent()
            },
            { _, variableName, _ -> variableName },
            "java.io.IOException"
        )
    }

}
