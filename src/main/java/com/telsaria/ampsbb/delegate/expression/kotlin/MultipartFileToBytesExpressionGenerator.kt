/*
 * Maps a Spring MultipartFile to a byte array in Kotlin controller files. isAcceptable pairs the
 * exact MultipartFile type name with a bytes target. generateExpression returns a result that
 * declares a byte array variable, fills it from the file, and uses that variable as the mapped
 * value. The result also names java.io.IOException, which MultipartFile.getBytes declares.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampjpb.util.toPsiType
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

class MultipartFileToBytesExpressionGenerator(val project: Project) : MappingExpressionGenerator {

    /**
     * The source must match by exact canonical text, so any other type name, including a subtype,
     * is rejected.
     */
    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        return fromFqn.canonicalText == "org.springframework.web.multipart.MultipartFile" &&
                PsiFileTypeUtil.isBytes(toFqn)
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {

        val paramName = mapperMethodExpression.methodExpression("", false)

        // For example, a parameter expression of file gives the variable name fileBytes.
        val variableText = "${paramName}Bytes"
        val resultType = "kotlin.ByteArray".toPsiType(project,)
        // The declared result type is kotlin.ByteArray, and the declared variable is a kotlin.ByteArray
        // that stays empty when the file is empty.
        return VariableMappingExpressionResultWithException(
            resultType,
            variableText,
            { expression, variable, isPreview, _ ->
                val bytesArray = PsiHelper.fqn("kotlin.ByteArray", isPreview)
                ("var $variable: $bytesArray = byteArrayOf()\n" +
                        "                       if (!$expression.isEmpty) {\n" +
                        "                           $variable = $expression.bytes           \n" +
                        "                       }").trimIndent()
            },
            { _, variable, _ -> variable },//(expression, variable) -> variable
            "java.io.IOException"
        )
    }

    /**
     * Only controller files can use this generator, because KotlinMappingExpressionGenerator
     * filters on these scopes.
     */
    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.CONTROLLER_FILE)
}
