/*
 * Generates Kotlin code that maps one Iterable to another in the type-mapping scope and declares
 * the result in a pluralized variable. The mapping text comes from mappingExpression, which is
 * built once with the mapper method's nullability. That text serves both as the plain expression
 * and inside the declaration.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.VariableMappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.java.variableName
import com.telsaria.ampsbb.delegate.helper.PsiHelper.fqn
import com.telsaria.ampsbb.type.isSameJavaOrKotlinType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiType

class IterableVariableMappingExpressionGenerator(
    val project: Project
) : MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.TYPE_MAPPING)

    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // Both sides must match java.lang.Iterable as judged by isSameJavaOrKotlinType, so a pair
        // where only one side is Iterable is rejected.
        val javaType = "java.lang.Iterable".toPsiType(project)
        return (fromFqn.isSameJavaOrKotlinType(project, javaType) &&
                toFqn.isSameJavaOrKotlinType(project, javaType))
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        // StringUtil.pluralize turns the base name into a plural, for example user into users.
        val varName = StringUtil.pluralize(mapperMethodExpression.variableName(project, toFqn))
        // Nullability comes from the mapper method rather than from either type, and it is fixed
        // into the expression built below.
        val isNullable = mapperMethodExpression.isNullable
        val expression = mappingExpression(
            project,
            isNullable,
            toFqn,
            mapperMethodExpression
        )
        // The declaration writes the full target type text, as in val users: <target type> =
        // <mapping text>, and the last lambda returns only the variable name.
        return VariableMappingExpressionResult(
            toFqn,
            varName,
            expression,
            { sourceExpression, variableName, isPreview, isMutable ->
                "${if (isMutable) "var" else "val"} $variableName: ${
                    toFqn.canonicalText.fqn(isPreview)
                } = ${expression(sourceExpression, isPreview)}"
            },
            { _, variable, _ -> variable }
        )
    }
}
