/*
 * Narrows the inherited converter lookup to converters whose type class sits in a package of one
 * of the persistence units the context entity belongs to. It also names the file index the lookup
 * reads.
 */
package com.telsaria.ampjpb.ed

import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterModel
import com.telsaria.ampjpb.backend.ed.indexing.JpaConverterService
import com.telsaria.ampjpb.backend.persistenceunit.PersistenceUnitLoader
import com.telsaria.ampjpb.config.PersistenceUnit
import com.telsaria.ampjpb.ed.indexing.JpaConverterFileIndex
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.util.indexing.ID

open class JpaConverterServiceImpl(project: Project) : JpaConverterService(project) {

    private val persistenceUnitLoader: PersistenceUnitLoader = PersistenceUnitLoader.getInstance(project)

    override fun getIndexName(): ID<Boolean, Void?> = JpaConverterFileIndex.NAME

    override fun getConvertersForEntityType(
        type: String,
        context: PsiClass,
        autoApplyOnly: Boolean
    ): List<JpaConverterModel> {
        // The persistence units are looked up once per call, not once per converter. If the entity
        // belongs to no persistence unit, any() is false for every converter, so the result is
        // empty.
        val persistenceUnits: List<PersistenceUnit> = persistenceUnitLoader.getPersistenceUnitsForEntity(context)
        return super.getConvertersForEntityType(type, context, autoApplyOnly)
            .filter { converter ->
                persistenceUnits.any { pu ->
                    pu.packages.any { pack ->
                        PersistenceUnitLoader.isSuitableEntityPack(converter.typeClass?.qualifiedName, pack)
                    }
                }
            }
    }
}
