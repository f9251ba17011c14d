/*
 * Defines the sealed set of entries the DTO combo box holds. Entries for existing classes are
 * built from a PsiClass under a read lock and keep it through a smart pointer. Entries for classes
 * still to be created carry a DtoAndMapperModel, expose no PSI and delegate rendering to
 * SimpleRenderableItem.newClass.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampjpb.JpaIcons
import com.telsaria.ampjpb.action.creation.projection.DtoAndMapperModel
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.util.smartPointer
import com.telsaria.ampsbb.frontend.adminui.controller.operation.ClassItemBase
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.util.concurrency.annotations.RequiresReadLock
import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

sealed interface DtoItem : SimpleRenderableItem {
    class DomainEntity @RequiresReadLock constructor(psiClass: PsiClass) : ClassItemBase(psiClass), DtoItem {
        /**
         * Reads resolve through a smart pointer made at construction, so the item holds no direct
         * PSI reference.
         */
        override val navigatablePsi: PsiClass by psiClass.smartPointer()
        override val icon: Icon = PojoBeanUtils.getIcon(psiClass, EmptyIcon.ICON_16)
    }

    class ModelMapper(
        val model: DtoAndMapperModel
    ) : DtoItem {
        override val navigatablePsi = null
        override val icon: Icon = MAPPING_ICON
        override val mainText: String = "ModelMapper"
        override val grayText = null
    }

    class MapStruct @RequiresReadLock constructor(psiClass: PsiClass) : ClassItemBase(psiClass), DtoItem {
        override val navigatablePsi: PsiClass by psiClass.smartPointer()
        override val icon: Icon = MAPPING_ICON
    }

    class CustomMapper @RequiresReadLock constructor(psiClass: PsiClass) : ClassItemBase(psiClass), DtoItem {
        override val navigatablePsi: PsiClass by psiClass.smartPointer()
        override val icon: Icon = MAPPING_ICON
    }

    /**
     * Not a DtoItem itself; it gives both pending mapper variants a shared model, which the combo
     * box reads through a cast.
     */
    abstract class NewMapper(
        val model: DtoAndMapperModel
    )

    /**
     * requireNotNull throws IllegalArgumentException when the DTO class name is null.
     */
    class NewMapStruct(model: DtoAndMapperModel) : NewMapper(model), DtoItem, SimpleRenderableItem by SimpleRenderableItem.newClass(
        requireNotNull(model.dtoModel.className),
        model.dtoModel.packageName,
        MAPPING_ICON
    ) {
        override val navigatablePsi = null
    }

    class NewCustomMapper(model: DtoAndMapperModel) : NewMapper(model), DtoItem, SimpleRenderableItem by SimpleRenderableItem.newClass(
        requireNotNull(model.dtoModel.className),
        model.dtoModel.packageName,
        MAPPING_ICON
    ) {
        override val navigatablePsi = null
    }

    /**
     * Null for entries that do not exist in code yet, leaving quick preview nothing to show.
     */
    val navigatablePsi: PsiElement?

    companion object {
        val MAPPING_ICON: Icon = JpaIcons.INSIGHT_NAVIGATE
    }
}
