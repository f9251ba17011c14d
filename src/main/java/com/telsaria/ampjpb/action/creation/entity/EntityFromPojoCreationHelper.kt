/*
 * Declares the project service that turns a checked attribute tree into entity models for the
 * POJO-to-entity dialog; getInstance returns the implementation registered for the project. Only
 * getEntityModels receives the tree. The DTO attributes, the POJO models and the inverse
 * attributes are requested without any arguments.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampjpb.action.creation.repository.DtoAttributeModel
import com.telsaria.ampjpb.model.Entity
import com.telsaria.ampjpb.model.EntityModel
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.ui.CheckedTreeNode

abstract class EntityFromPojoCreationHelper {
    companion object {
        fun getInstance(project: Project): EntityFromPojoCreationHelper =
                project.getService(EntityFromPojoCreationHelper::class.java)
    }

    abstract fun getEntityModels(
            rootNode: CheckedTreeNode,
            className: String,
            packageName: String,
            parent: Entity?
    ): List<EntityModel>

    abstract fun getPossibleEntityName(className: String): String

    abstract fun getDtoModelAttributes(): List<DtoAttributeModel>

    abstract fun getEntityFromPojoModels(): List<EntityFromPojoModel>

    abstract fun createInverseAttributes(): List<PsiElement>
}
