/*
 * Turns entity values into their id values for the IDS scope. isAcceptable checks that the
 * unwrapped source type resolves to an entity with an id attribute. generateExpression builds a
 * call to the id getter: inline for a single value, or as a method reference for collections and
 * reactive wrappers. It then hands that call to the Java MapperExpressionService, which produces
 * the final mapping under TYPE_MAPPING.
 */
package com.telsaria.ampsbb.delegate.expression.java

import com.telsaria.ampintellij.util.Fqn
import com.telsaria.ampintellij.util.capitalize
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.isCollection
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
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiType

class EntityIdsMappingExpressionGenerator(val project: Project) : MappingExpressionGenerator {

    override val scopes: Collection<ExpressionScope> = listOf(ExpressionScope.IDS)

    /**
     * The target type is not inspected; acceptance depends only on the source entity having an id
     * attribute.
     */
    override fun isAcceptable(fromFqn: PsiType, toFqn: PsiType): Boolean {
        val unwrappedFromClass = fromFqn.unwrapType(project).toPsiClass(project)
        val entityIdProperty = unwrappedFromClass
                ?.let { EntityUtil.toSpecificEntity(it) }
                ?.idAttribute

        return entityIdProperty != null
    }

    override fun generateExpression(mutableContext: MutableDelegateContext, mapperMethodExpression: ExpressionMethod, fromFqn: PsiType, toFqn: PsiType): MappingExpressionResult? {
        val unwrappedFromType = fromFqn.unwrapType(project)
        val unwrappedFromClass = unwrappedFromType.toPsiClass(project)
        // Returns null, so no mapping is offered, when the source class is missing, is not an
        // entity or has no id attribute; the same happens below when the id has no getter property
        // name.
        val entityIdProperty = unwrappedFromClass
                ?.let { EntityUtil.toSpecificEntity(it) }
                ?.idAttribute ?: return null
        val idPropertyName = entityIdProperty.getterPropertyName ?: return null
        // For a property named id this gives getId.
        val idGetter = "get${idPropertyName.capitalize()}"

        // A single value gets the getter appended inline, so user becomes user.getId(); a
        // collection or reactive wrapper gets a reference built from the unwrapped element class
        // name instead.
        val expressionMethod = if (!fromFqn.isCollection() && !fromFqn.isReactiveWrapper()) {
            InlineExpressionMethod(
                    expressionModifier = { "$it.$idGetter()" }
            )
        } else {
            MethodReferenceExpressionMethod(
                    Fqn.ofType(unwrappedFromType).className,
                    idGetter,
                    "ids"
            )
        }
        // The !! makes a missing Java service fail with a NullPointerException.
        val mapperExpressionService = MapperExpressionService.getInstance(project, JavaLanguage.INSTANCE)!!
        return mapperExpressionService.generateMappingExpression(mutableContext, fromFqn, toFqn, ExpressionScope.TYPE_MAPPING, expressionMethod)
    }
}
