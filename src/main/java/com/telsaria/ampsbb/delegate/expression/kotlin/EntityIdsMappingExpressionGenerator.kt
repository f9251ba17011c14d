/*
 * Maps JPA-style entities, single or wrapped in a collection or reactive type, to their id values
 * in the IDS scope. It finds the entity's id attribute, builds either an inline property access or
 * a method reference to it, and hands that extractor to the Kotlin MapperExpressionService under
 * TYPE_MAPPING scope. That service produces the final expression for the wrapper.
 */
package com.telsaria.ampsbb.delegate.expression.kotlin

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.isCollection
import com.telsaria.ampjpb.util.isNullable
import com.telsaria.ampjpb.util.isReactiveWrapper
import com.telsaria.ampjpb.util.toPsiClass
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.expression.ExpressionMethod
import com.telsaria.ampsbb.delegate.expression.ExpressionScope
import com.telsaria.ampsbb.delegate.expression.InlineExpressionMethod
import com.telsaria.ampsbb.delegate.expression.MapperExpressionService
import com.telsaria.ampsbb.delegate.expression.MappingExpressionGenerator
import com.telsaria.ampsbb.delegate.expression.MappingExpressionResult
import com.telsaria.ampsbb.delegate.expression.MethodReferenceExpressionMethod
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType
import org.jetbrains.kotlin.idea.KotlinLanguage

class EntityIdsMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.IDS)


    /**
     * The source is accepted when, after unwrapping, it resolves to an entity with an id
     * attribute. The target type is not checked here.
     */
    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean =
        fromFqn.unwrapType(project).toPsiClass(project)
            ?.let { EntityUtil.toSpecificEntity(it) }
            ?.idAttribute != null

    override fun generateExpression(
        mutableContext: MutableDelegateContext,
        mapperMethodExpression: ExpressionMethod,
        fromFqn: PsiType,
        toFqn: PsiType
    ): MappingExpressionResult? {
        val unwrappedType = fromFqn.unwrapType(project)
        // The pair holds the id's name and whether its PSI element is nullable, and a missing
        // element counts as non-null. With no entity or no id attribute, the method returns null.
        val idGetter = unwrappedType.toPsiClass(project)?.let { EntityUtil.toSpecificEntity(it) }?.idAttribute?.let {
            it.name to (it.psiElement?.isNullable() == true)
        } ?: return null

        // For a single value, expression order and id id give order?.id, with the safe call always
        // emitted. For collections and reactive wrappers, a method reference on the entity class
        // name is used instead, so each element can be mapped.
        val expressionMethod = if (!fromFqn.isCollection() && !fromFqn.isReactiveWrapper()) {
            InlineExpressionMethod(idGetter.second) { "$it?.${idGetter.first}" }
        } else {
            val entityName = Fqn.ofType(unwrappedType).className
            MethodReferenceExpressionMethod(
                entityName,
                idGetter.first!!,
                null,
                "ids",
                isNullable = idGetter.second,
                targetLang = SourceLanguage.KOTLIN
            )
        }
        // The ?. call yields null when no Kotlin service instance is returned.
        return MapperExpressionService.getInstance(project, KotlinLanguage.INSTANCE)
            ?.generateMappingExpression(mutableContext, fromFqn, toFqn, ExpressionScope.TYPE_MAPPING, expressionMethod)
    }
}
