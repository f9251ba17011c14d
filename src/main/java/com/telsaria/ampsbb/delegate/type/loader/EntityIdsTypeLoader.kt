/*
 * Offers the entity's identifier type in place of the entity, building a result type from the
 * original type and the id type. The id is nullable unless its column is declared not-null.
 * Primitive ids are boxed, and PlatformSpecificTypeProvider then adapts the id type to the target
 * class.
 */
package com.telsaria.ampsbb.delegate.type.loader

import com.telsaria.ampintellij.util.PlatformSpecificTypeProvider
import com.telsaria.ampjpb.util.isCollection
import com.telsaria.ampjpb.util.toPsiType
import com.telsaria.ampjpb.util.unwrapType
import com.telsaria.ampsbb.delegate.DelegationContext
import com.telsaria.ampsbb.delegate.helper.PsiHelper
import com.telsaria.ampsbb.delegate.model.TypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.EntityIdsTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.PsiTypeWrapper
import com.telsaria.ampsbb.delegate.model.psi.asPsiDelegate
import com.telsaria.ampsbb.delegate.type.TypeLoader
import com.intellij.psi.util.PsiTypesUtil

class EntityIdsTypeLoader(
    val context: DelegationContext,
    private val typeWrapper: PsiTypeWrapper
) : TypeLoader {
    override fun load(): List<TypeWrapper> {
        val project = context.project
        val targetClass = context.target?.element?.asPsiDelegate()?.psiClass ?: return emptyList()
        val entityPsi = PsiHelper.getEntityPsi(typeWrapper.type, project) ?: return emptyList()
        // The embeddable flag is passed into the not-null check, so the same id attribute can be
        // judged differently for embeddable entities.
        val isNullable = !entityPsi.getIdAttribute().isNotNullColumn(entityPsi.isEmbeddable())
        @Suppress("DEPRECATION")
        val idClassQn = entityPsi.getModel().idAttribute.type.fqn
        // Primitive id types are replaced by their wrapper classes
        val boxedIdClassQn = PsiTypesUtil.boxIfPossible(idClassQn) ?: idClassQn
        val idType = PlatformSpecificTypeProvider.getPlatformSpecificType(targetClass, boxedIdClassQn!!.toPsiType(project), isNullable)
        val entityType = typeWrapper.type.unwrapType(project)
        val returnType = PsiHelper.replaceGenericType(typeWrapper.type, project, idType)
        // Exactly one wrapper is returned, marked as a collection mapping whenever the original
        // type is a collection.
        return listOf(EntityIdsTypeWrapper(returnType, entityType, idType, isCollectionMapping = typeWrapper.type.isCollection()))
    }
}
