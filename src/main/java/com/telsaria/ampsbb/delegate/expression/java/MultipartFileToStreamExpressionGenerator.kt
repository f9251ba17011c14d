/*
 * Turns a Spring MultipartFile source into a java.io.InputStream target in controller code. After
 * isAcceptable matches the type pair, generateExpression returns a result that declares a stream
 * variable, opens it from the upload and hands back that variable's name as the mapped value.
 */
package com.telsaria.ampsbb.delegate.expression.java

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

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // The stream check needs the project, so PsiFileTypeUtil.isInputStream receives it.
        return fromFqn.canonicalText == "org.springframework.web.multipart.MultipartFile" &&
                PsiFileTypeUtil.isInputStream(project, toFqn)
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        val varName = mapperMethodExpression.methodExpression("", false)
        // The suffix keeps the stream variable apart from the base name; for example, "doc"
        // becomes "docInputStream".
        val varNameInputStream = "${varName}InputStream"

        // The variable starts as null and gets getInputStream() only for a non-empty upload, so
        // the generated code can yield null. IOException is listed because getInputStream declares
        // it.
        return VariableMappingExpressionResultWithException(
            toFqn,
            varNameInputStream,
            { varValue, varName, _, _ ->
                """java.io.InputStream $varName = null;                     
                       if (!$varValue.isEmpty()) {
                           $varName = $varValue.getInputStream();            
                       }""".trimIndent()
            },
            { _, varName, _ -> varName },
            "java.io.IOException"
        )
    }
}
