/*
 * Builds the property rows that an inspector shows for one repository method and sorts them into
 * titled groups: result, signature, query options, limit, query string and entity graph. Which
 * rows appear depends on the method's type, on whether it returns void, on whether its return is
 * wrapped in a collection or a single instance, on dynamic projection, and on whether the
 * repository's domain type is a JPA entity. Each group starts empty and is filled by its own
 * independent checks. The groups are then appended in a fixed order, and addGroupIfNotEmpty drops
 * any group that received no children.
 */
package com.telsaria.ampjpb.ui.toolwindow.inspector

import com.telsaria.ampintellij.ui.ptable.PTableGroupImpl
import com.telsaria.ampintellij.ui.ptable.PTableItem
import com.telsaria.ampjpb.backend.ed.indexing.RepositorySearch
import com.telsaria.ampjpb.model.RepositoryMethod.MethodType
import com.telsaria.ampjpb.model.RepositoryMethodPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.toolwindow.inspector.item.loader.InspectorItemLoader
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.AllIgnoreCaseRepoItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.AsyncTypeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.DistinctRepoItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.DynamicProjectionRepoItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.FullReturnRepoMethodTypeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.GraphRepoMethodItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.LimitPrefixRepoItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.LimitSizeRepoItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.MethodPrefixRepoItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.MethodWrapTypeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.ModifyingRepoItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.NullabilityReturnTypeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.PageableRepoItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.QueryRepoMethodItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.RepositoryMethodSignatureItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.ReturnCountMethodTypeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.ReturnRepoMethodTypeItem
import com.telsaria.ampjpb.ui.toolwindow.inspector.prop.repo.SortableRepoItem
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.isPrimitive
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiTypes
import com.intellij.psi.impl.source.PsiMethodImpl
import kotlin.reflect.KClass

class RepositoryMethodItemLoader : InspectorItemLoader<RepositoryMethodPsi>() {
    /**
     * Names the model type this loader handles.
     */
    override val modelClass: KClass<RepositoryMethodPsi>
        get() = RepositoryMethodPsi::class

    /**
     * Every item is built from the same repositoryMethod. The display order of the groups comes
     * from the array near the end, not from the order in which their children are added here.
     */
    override fun getItems(repositoryMethod: RepositoryMethodPsi): List<PTableItem<*>> {
        val resultGroup = PTableGroupImpl(EntityResourceBundle.message("result"))
        val signatureGroup = PTableGroupImpl(EntityResourceBundle.message("signature"))
        val queryOptionsGroup = PTableGroupImpl(EntityResourceBundle.message("query.options"))
        val limitGroup = PTableGroupImpl(EntityResourceBundle.message("limit"))
        val graphGroup = PTableGroupImpl(EntityResourceBundle.message("entity.graph.field"))

        signatureGroup.addChild(RepositoryMethodSignatureItem(repositoryMethod))
        val returnType = repositoryMethod.returnType
        val repoPsiMethod = repositoryMethod.psiMethod
        // Resolved once and reused by both the entity-graph row and the query-string row.
        val isJpaEntity = isJpaDomainEntity(repoPsiMethod)
        // A method whose domain is an entity but whose return type is primitive, such as a count
        // returning long, gets no graph row.
        if (isJpaEntity && !returnType.isPrimitive) {
            graphGroup.addChild(GraphRepoMethodItem(repositoryMethod))
        }

        val isVoidType = returnType == PsiTypes.voidType()
        val methodType = repositoryMethod.type
        val isFindPrefix = repositoryMethod.isFindPrefix
        // A Query method with the find prefix is treated like Find for the async and wrap-type
        // rows, and is kept out of the full return-type row below.
        val isFindQuery = methodType == MethodType.Query && isFindPrefix
        if (!isVoidType && (methodType == MethodType.Find || isFindQuery)) {
            resultGroup.addChild(AsyncTypeItem(repositoryMethod))
        }
        // The plain return-type row is skipped under dynamic projection, so those methods show
        // only the wrap type here.
        if (!isVoidType && (methodType == MethodType.Find || methodType == MethodType.Delete || isFindQuery)) {
            resultGroup.addChild(MethodWrapTypeItem(repositoryMethod))
            if (!repositoryMethod.isDynamicProjection) {
                resultGroup.addChild(ReturnRepoMethodTypeItem(repositoryMethod))
            }
        }
        // A Count method gets its return-type row only when its PSI method is a PsiMethodImpl; any
        // other PsiMethod implementation gets none.
        if (methodType == MethodType.Count && repoPsiMethod is PsiMethodImpl) {
            resultGroup.addChild(ReturnCountMethodTypeItem(repositoryMethod))
        }
        // Together with the checks above, every Query method gets either this full return-type row
        // or, when it has the find prefix and is not void, the async, wrap and return rows.
        if (methodType == MethodType.Query && !isFindQuery) {
            resultGroup.addChild(FullReturnRepoMethodTypeItem(repositoryMethod))
        }
        val isCollectionWrapType = repositoryMethod.isCollectionWrapType
        val isInstanceWrapType = repositoryMethod.isInstanceWrapType
        // Because && binds tighter than ||, this reads as a non-void method that is either a Find
        // without a collection wrap or a Query with an instance wrap. A Find that returns a
        // collection therefore gets no nullability row.
        if (!isVoidType && (methodType == MethodType.Find && !isCollectionWrapType
                    || methodType == MethodType.Query && isInstanceWrapType)
        ) {
            resultGroup.addChild(NullabilityReturnTypeItem(repositoryMethod))
        }

        if (methodType == MethodType.Find || methodType == MethodType.Delete) {
            signatureGroup.addChild(MethodPrefixRepoItem(repositoryMethod))
        }

        // Offered for every method type except Query and Procedure.
        if (methodType != MethodType.Query && methodType != MethodType.Procedure) {
            queryOptionsGroup.addChild(AllIgnoreCaseRepoItem(repositoryMethod))
        }

        // Only a Find that returns a collection fills the limit group; for any other method that
        // group stays empty and is dropped from the output.
        val isCollectionFind = methodType == MethodType.Find && isCollectionWrapType
        if (isCollectionFind) {
            queryOptionsGroup.addChild(DistinctRepoItem(repositoryMethod))
            limitGroup.addChild(LimitPrefixRepoItem(repositoryMethod))
            limitGroup.addChild(LimitSizeRepoItem(repositoryMethod))
        }
        // Paging and sorting rows also apply to a Query that returns a collection, but distinct
        // and limit do not.
        if (isCollectionFind || methodType == MethodType.Query && isCollectionWrapType) {
            queryOptionsGroup.addChild(PageableRepoItem(repositoryMethod))
            queryOptionsGroup.addChild(SortableRepoItem(repositoryMethod))
        }
        // Any Find qualifies, while a Query qualifies only when its return is wrapped in a
        // collection or an instance.
        if (methodType == MethodType.Find
            || methodType == MethodType.Query && (isCollectionWrapType || isInstanceWrapType)
        ) {
            resultGroup.addChild(DynamicProjectionRepoItem(repositoryMethod))
        }

        if (methodType == MethodType.Query) {
            queryOptionsGroup.addChild(ModifyingRepoItem(repositoryMethod))
        }

        // Created after the other groups, yet it is placed fifth in the output by the array below.
        val queryStringGroup = PTableGroupImpl(EntityResourceBundle.message("query.string"))
        if (methodType != MethodType.Procedure && isJpaEntity) {
            queryStringGroup.addChild(QueryRepoMethodItem(repositoryMethod))
        }

        val result = mutableListOf<PTableItem<*>>()
        // This order fixes how the groups are listed, with result first and graph last.
        for (impl in arrayOf(resultGroup, signatureGroup, queryOptionsGroup, limitGroup, queryStringGroup, graphGroup)) {
            addGroupIfNotEmpty(impl, result)
        }
        return result
    }

    /**
     * The lambda gives RepositorySearch the supertypes of the method's containing class, or an
     * empty array when there is no containing class. The result is false when no domain type is
     * found, when it does not resolve, or when EntityUtil does not treat the resolved class as an
     * entity.
     */
    private fun isJpaDomainEntity(repoPsiMethod: PsiMethod): Boolean {
        val project = repoPsiMethod.project
        val domainType = RepositorySearch.getInstance(project).getDomainType {
            repoPsiMethod.containingClass?.superTypes ?: arrayOf()
        }
        val domainEntityClass = domainType?.resolve()
        return domainEntityClass != null && EntityUtil.isEntity(domainEntityClass)
    }
}
