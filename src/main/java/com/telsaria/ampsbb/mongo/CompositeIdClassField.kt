package com.telsaria.ampsbb.mongo

import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.pojo.DomainEntitySearch
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.telsaria.ampjpb.pojo.PojoBeanFactory
import com.telsaria.ampjpb.pojo.PojoBeanField
import com.telsaria.ampjpb.util.AttributeUtil
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiMember
import com.intellij.psi.search.GlobalSearchScopesCore

/**
 * Offers, as candidates, the classes used as the id type of MongoDB documents whose id is a
 * single-valued association.
 */
class CompositeIdClassField(directory: PsiDirectory) : PojoBeanField(directory) {
    // Lazily collected classes used as single-valued association ids of MongoDB documents
    private var customIdClasses: List<PsiClass>? = null

    override fun getPojoCandidateGroups(): Map<String, List<PsiClass>> {

        // Computed once per instance; later calls reuse the list even if project classes change.
        if (customIdClasses == null) {
            customIdClasses = getProjectDomainClasses()
                    .asSequence()
                    .map {
                        PojoBeanFactory.getBean(it)
                    }
                    .mapNotNull {
                        val idAttr = it.idAttributeOrNull
                        // Skips documents without an id, with a non-association id, or with a
                        // collection-valued id.
                        if (idAttr == null || idAttr.mappingType != EntityAttribute.MappingType.ASSOCIATION || idAttr.collectionType != null) {
                            null
                        } else {
                            val attrMember = idAttr.psiElement as? PsiMember
                            if (attrMember == null) {
                                // Without a PSI member, the class is looked up by the id type's
                                // fully qualified name in production sources; an unresolved name
                                // is dropped.
                                JavaPsiFacade.getInstance(project)
                                        .findClass(idAttr.type.fqn, GlobalSearchScopesCore.projectProductionScope(project))
                            } else {
                                (AttributeUtil.getMemberType(attrMember) as? PsiClassType)?.resolve()
                            }
                        }

                    }
                    .toList()
        }

        // All candidates go into a single group with an empty key.
        return mapOf("" to customIdClasses!!)
    }

    private fun getProjectDomainClasses(): Collection<PsiClass> {
        return DomainEntitySearch.getInstance(project).getDomainClasses(DomainEntityType.MONGODB, GlobalSearchScopesCore.projectProductionScope(project))
    }

    override fun getFieldHelpTooltip(): String? = null
}
