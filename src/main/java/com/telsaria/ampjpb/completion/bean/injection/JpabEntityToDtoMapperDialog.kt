/*
 * Subclass of EntityToDtoMapperDialog that passes all constructor arguments to the parent
 * unchanged.
 */
package com.telsaria.ampjpb.completion.bean.injection

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory

class JpabEntityToDtoMapperDialog(
    context: PsiClass,
    mapperModel: EntityToDtoMapperDialog.MapperModel,
    newElementDir: PsiDirectory? = null
) : EntityToDtoMapperDialog(context, mapperModel, newElementDir) {
    init {
        // Runs the inherited init() after the parent constructor has finished.
        init()
    }
}
