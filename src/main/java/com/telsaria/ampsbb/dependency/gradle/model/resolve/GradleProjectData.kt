/*
 * Carries a module's Gradle project model through IntelliJ's external-system import as a data-node
 * payload. A resolver creates it, sets its owner and model, and attaches it under a module node. A
 * data service then reads it back after import.
 */
package com.telsaria.ampsbb.dependency.gradle.model.resolve

import com.intellij.openapi.externalSystem.model.Key
import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.externalSystem.model.project.ExternalEntityData

class GradleProjectData : ExternalEntityData {

    companion object {
        /**
         * One above the TASK key's weight, so this data is ordered just after task data.
         */
        private val PROCESSING_WEIGHT = ProjectKeys.TASK.processingWeight + 1
        val KEY: Key<GradleProjectData> = Key.create(GradleProjectData::class.java, PROCESSING_WEIGHT)
    }

    var model: GradleProjectModel? = null
        set(model) {
            // Stores a copy made by GradleProjectModelImpl.copyFrom rather than the caller's
            // object; assigning null throws because of the !!.
            field = GradleProjectModelImpl.copyFrom(model!!)
        }

    private var owner: ProjectSystemId? = null
    /**
     * setOwner must be called before anything reads the owner, or this throws.
     */
    override fun getOwner(): ProjectSystemId {
        return owner!!
    }

    fun setOwner(owner: ProjectSystemId) {
        this.owner = owner
    }

    /**
     * Equality and hash depend only on owner, so two instances with the same owner but different
     * models compare equal.
     */
    override fun hashCode() = owner.hashCode()

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (javaClass != other?.javaClass) return false
        val that = other as ExternalEntityData
        return owner == that.owner
    }
}
