/*
 * Maps one collection to another by declaring a local variable that holds the mapped result. Later
 * code refers to that variable by name instead of repeating the mapping. The mapping text is built
 * once from the mapper method's nullability and target type, and both the declaration and the
 * reference are rendered on demand.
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
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.type.isInheritorOfJavaOrKotlinType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiType

class CollectionVariableMappingExpressionGenerator(val project: Project) :
    MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.TYPE_MAPPING)


    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        // Both sides must inherit java.util.Collection, as Java or Kotlin types. A List to Set
        // pair passes, while a Map on either side fails because Map is not a Collection.
        val javaType = "java.util.Collection".toPsiType(project)
        return fromFqn.isInheritorOfJavaOrKotlinType(project, javaType)
                && toFqn.isInheritorOfJavaOrKotlinType(project, javaType)
    }

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult {
        // The base name is pluralized by IntelliJ's StringUtil, so a base name userDto becomes
        // userDtos.
        val varName = StringUtil.pluralize(mapperMethodExpression.variableName(project, toFqn))

        val isNullable = mapperMethodExpression.isNullable
        val expression = mappingExpression(project, isNullable, toFqn, mapperMethodExpression)

        // The first lambda renders a declaration such as val userDtos: List<UserDto> = mapped,
        // using var when isMutable is set. The second lambda ignores its other arguments and
        // returns only the variable name for later references.
        return VariableMappingExpressionResult(
            toFqn,
            varName,
            expression,
            { expressionToMap, variableName, isPreview, isMutable ->
                "${if (isMutable) "var" else "val"} $variableName: ${PsiHelper.fqn(toFqn.canonicalText, isPreview)} = ${
                    expression.invoke(
                        expressionToMap,
                        isPreview
                    )
                }"
            },
            { _, variableName, _ -> variableName }
        )
    }
}
