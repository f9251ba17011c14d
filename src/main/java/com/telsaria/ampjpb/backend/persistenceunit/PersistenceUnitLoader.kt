/*
 * Declares the project service that manages persistence units. It lists units per project or
 * module, finds defaults, maps entities to units, and creates, saves, moves and deletes units.
 * Instances come from the project service container, and a companion helper compares package
 * prefixes.
 */
package com.telsaria.ampjpb.backend.persistenceunit

import com.telsaria.ampjpb.config.PersistenceUnit
import com.telsaria.ampjpb.model.Entity
import com.intellij.openapi.components.service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import kotlin.jvm.JvmStatic

interface PersistenceUnitLoader {

    fun getPersistenceUnits(): Set<PersistenceUnit>

    fun getDefaultPersistenceUnit(): PersistenceUnit?

    fun getPersistenceUnits(module: Module): Set<PersistenceUnit>

    fun getDefaultPersistenceUnit(module: Module): PersistenceUnit?

    fun getEntitiesForPersistenceUnit(
            persistenceUnit: PersistenceUnit,
            project: Project,
            scope: GlobalSearchScope
    ): List<Entity>

    fun getUnmappedEntities(scope: GlobalSearchScope): List<PsiClass>

    fun createPersistenceUnit(persistenceUnit: PersistenceUnit)

    fun savePersistenceUnit(
            oldConfigName: String,
            persistenceUnit: PersistenceUnit,
            moduleName: String? = null
    )

    fun moveEntity(entity: Entity, from: PersistenceUnit?, to: PersistenceUnit?)

    fun getPersistenceUnitForEntity(entity: Entity): PersistenceUnit?

    fun getPersistenceUnitsForEntity(entity: PsiClass): List<PersistenceUnit>

    fun notifyPersistenceUnitsChanged(persistenceUnits: List<PersistenceUnit>)

    fun getPersistenceUnit(name: String): PersistenceUnit?

    fun getPersistenceUnit(name: String, moduleName: String?): PersistenceUnit?

    val persistenceUnitsWithConstantsClass: List<PersistenceUnit>

    fun deletePersistenceUnit(persistenceUnit: PersistenceUnit)

    fun calculateDefaultPersistenceUnit(module: Module? = null): PersistenceUnit

    companion object {

        @JvmStatic
        fun getInstance(project: Project): PersistenceUnitLoader = project.service()

        /**
         * True when the dot-separated segments of pack are a prefix of those of entityPack. For
         * example, pack "com.a" matches "com.a.b" but not "com.ab", since [com, ab] differs from
         * [com, a].
         */
        fun isSuitableEntityPack(entityPack: String?, pack: String): Boolean {
            if (entityPack == null) return false
            // Checked after the null test, so a blank pack still fails when entityPack is null.
            if (pack.isBlank()) return true
            val firstPack = pack.split(".")
            val secondPack = entityPack.split(".")
            // A longer pack cannot be a prefix, and subList would otherwise throw.
            if (firstPack.size > secondPack.size) return false
            return secondPack.subList(0, firstPack.size) == firstPack
        }
    }
}
