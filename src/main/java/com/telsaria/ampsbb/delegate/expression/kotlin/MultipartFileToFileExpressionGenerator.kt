/*
 * Generates Kotlin mapping code that turns a Spring MultipartFile into a java.io.File, and is used
 * only in controller files. It matches when the source type's canonical name is MultipartFile and
 * PsiFileTypeUtil reports the target type as a file. The result declares a new variable built from
 * the upload's name and copies the upload into it with transferTo. The variable name then becomes
 * the mapped value, and java.io.IOException is declared as thrown.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.VariableMappingExpressionResultWithException
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.intention.exposemethod.PsiFileTypeUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class MultipartFileToFileExpressionGenerator(val project: Project) : MappingExpressionGenerator {

    /**
     * Restricting the scope to CONTROLLER_FILE means this mapping is never offered elsewhere.
     */
    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.CONTROLLER_FILE)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType) =
        fromFqn.canonicalText == "org.springframework.web.multipart.MultipartFile" &&
            PsiFileTypeUtil.isFile(project, toFqn)

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        // The mapper method's expression, rendered with an empty argument and false, becomes the
        // base of the new variable's name.
        val paramName = mapperMethodExpression.methodExpression("", false)
        // For example, a base of "upload" gives a variable named "uploadFile".
        val variableText = "${paramName}File"
        // The first lambda writes the declaration and the transferTo statement, and the second
        // returns only the variable name as the expression used afterwards.
        return VariableMappingExpressionResultWithException(
            toFqn,
            variableText,
            { expression, variable, isPreview, isMutable ->
                val file = PsiHelper.fqn("java.io.File", isPreview)
                """${varVal(isMutable)} $variable: $file = $file(/*todo file path*/$expression.name)                  
                       $expression.transferTo($variable)""".trimIndent()
            },
            { _, variableName, _ -> variableName },
            "java.io.IOException"
        )
    }

}
