/*
 * Turns a Spring MultipartFile source into a java.io.File target in controller code. isAcceptable
 * checks the type pair. generateExpression builds a result whose declaration writes the upload
 * into a new File and whose value expression is only that variable's name.
 */
package com.telsaria.ampsbb.delegate.expression.java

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
    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.CONTROLLER_FILE)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // The File check needs the project, which is passed on to PsiFileTypeUtil.isFile.
        return fromFqn.canonicalText == "org.springframework.web.multipart.MultipartFile" &&
                PsiFileTypeUtil.isFile(project, toFqn)
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        val varName = mapperMethodExpression.methodExpression("", false)
        // Adds a File suffix to the base name, so "doc" becomes "docFile".
        val varNameFile = "${varName}File"

        // The generated File is named after the upload's getName() and filled with transferTo,
        // with no emptiness check. PsiHelper.fqn chooses the File type text according to
        // isPreview. IOException is listed because transferTo declares it.
        return VariableMappingExpressionResultWithException(
            toFqn,
            varNameFile,
            { varValue, varName, isPreview, _ ->
                val fileFqn = PsiHelper.fqn("java.io.File", isPreview)

                """$fileFqn $varName = new $fileFqn(/*todo file path*/$varValue.getName());                  
                       $varValue.transferTo($varName);""".trimIndent()
            },
            { _, varName, _ -> varName },
            "java.io.IOException"
        )
    }
}
