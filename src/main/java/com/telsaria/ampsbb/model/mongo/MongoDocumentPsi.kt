/*
 * Presents a Spring Data MongoDB document class as an EntityPsi. Attribute lists come from a
 * PsiClassPojoBean.PojoEntityModel built once per wrapper, while the collection name and
 * DocumentModel are parsed from the class and cached through psiClass.cachedValue. getInstance
 * picks the wrapper variant for a class and caches it.
 */
package com.telsaria.ampsbb.model.mongo

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampjpb.model.EntityAttribute
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.pojo.PsiClassPojoBean
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.intellij.openapi.roots.impl.LibraryScopeCache
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiClass
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager

open class MongoDocumentPsi(psiClass: PsiClass) : EntityPsi(psiClass) {
    private val pojoModel: PsiClassPojoBean.PojoEntityModel = PsiClassPojoBean.PojoEntityModel(psiClass)

    override fun getAllAttributes(): List<EntityAttribute> {
        return pojoModel.allAttributes
    }

    override fun getAttributes(): List<EntityAttribute> {
        return pojoModel.attributes
    }

    override fun getInheritedAttributes(): List<EntityAttribute> {
        return pojoModel.inheritedAttributes
    }

    /**
     * Taken from the parsed DocumentModel, and null when that model is absent or declares no
     * collection.
     */
    val documentCollectionNamePhysical: String? get() {
        return psiClass.cachedValue {
            documentModel?.collection
        }
    }

    val documentCollectionName: String get() {
        return psiClass.cachedValue {
            // Falls back to the decapitalized class name when no collection is declared.
            documentCollectionNamePhysical ?: className.decapitalize()
        }
    }

    val documentModel: DocumentModel? get() {
        return psiClass.cachedValue {
            DocumentModel.parse(psiClass)
        }
    }

    companion object {
        fun getInstance(psiClass: PsiClass): MongoDocumentPsi? {
            return EntityUtil.ra(Computable {
                CachedValuesManager.getCachedValue(psiClass) {
                    // Library classes get the read-only variant
                    val psi = when {
                        psiClass.isNavigationElementWritable() -> MongoDocumentPsi(psiClass)
                        LibraryScopeCache.getInstance(psiClass.project)
                            .librariesOnlyScope.accept(psiClass.containingFile.virtualFile) -> BaseMongoDocumentPsi(psiClass)
                        else -> null
                    } ?: MongoDocumentPsi(psiClass)

                    // The cached wrapper depends on the navigation element, so it is rebuilt when
                    // that element changes.
                    CachedValueProvider.Result.create(psi, psiClass.navigationElement)
                }
            })
        }
    }

}
