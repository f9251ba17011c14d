/*
 * Supplies the entity-to-DTO mapper dialog for a class. The provider's single method passes the
 * class, the mapper model and the optional target directory straight to
 * JpabEntityToDtoMapperDialog and returns that dialog, with no state or logic of its own.
 */
package com.telsaria.ampjpb.testonly

import com.telsaria.ampjpb.completion.bean.injection.EntityToDtoMapperDialog
import com.telsaria.ampjpb.completion.bean.injection.JpabEntityToDtoMapperDialog
import com.telsaria.ampjpb.completion.bean.injection.MapperDialogProvider
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory

/**
 * Test-only implementation of [MapperDialogProvider] interface.
 * Creates the entity-to-DTO mapping dialog for JPA entity classes
 */
class JpaMapperDialogProvider: MapperDialogProvider {

    override fun entityToDtoMapperDialog(
        psiClass: PsiClass,
        mapperModel: EntityToDtoMapperDialog.MapperModel,
        newElementDir: PsiDirectory?
    ): EntityToDtoMapperDialog {
        return JpabEntityToDtoMapperDialog(psiClass, mapperModel, newElementDir)
    }
}
