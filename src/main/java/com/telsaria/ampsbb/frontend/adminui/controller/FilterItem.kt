/*
 * Defines the three kinds of entries a filter combo can hold: an existing filter class, a filter
 * still to be generated, and an empty placeholder. Because the interface is sealed, a when over
 * FilterItem can cover all cases.
 */
package com.telsaria.ampsbb.frontend.adminui.controller

import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampsbb.filter.FilterModel
import com.telsaria.ampsbb.frontend.adminui.controller.operation.ClassItemBase
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory
import com.intellij.util.concurrency.annotations.RequiresReadLock

sealed interface FilterItem : SimpleRenderableItem {
    /**
     * Wraps an existing class. Its constructor must be called under a read lock.
     */
    class Cls @RequiresReadLock constructor(psiClass: PsiClass) : ClassItemBase(psiClass), FilterItem

    /**
     * Drawn as a new class from the model's className and packageName, and carries the language
     * and directory to generate it into.
     */
    class New(
        val model: FilterModel,
        val lang: SourceLanguage,
        val targetDirectory: PsiDirectory
    ) : FilterItem, SimpleRenderableItem by SimpleRenderableItem.newClass(model.className, model.packageName)

    /**
     * Drawn only as gray text, taken from the none.item message.
     */
    object None : FilterItem, SimpleRenderableItem by SimpleRenderableItem.grayTextOnly(EntityResourceBundle.message("none.item"))
}
