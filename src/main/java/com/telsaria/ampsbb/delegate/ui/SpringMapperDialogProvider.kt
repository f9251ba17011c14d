/*
 * Supplies the Spring-specific mapper dialog whenever a MapperDialogProvider is asked for one. The
 * mapping type radio group stays visible, because hideMappingTypeRadioGroup keeps its false
 * default.
 */
package com.telsaria.ampsbb.delegate.ui

import com.telsaria.ampjpb.completion.bean.injection.EntityToDtoMapperDialog
import com.telsaria.ampjpb.completion.bean.injection.MapperDialogProvider
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory

class SpringMapperDialogProvider : MapperDialogProvider {
  override fun entityToDtoMapperDialog(psiClass: PsiClass, mapperModel: EntityToDtoMapperDialog.MapperModel,
                                       newElementDir: PsiDirectory?): EntityToDtoMapperDialog {
    return SpringBuddyEntityToDtoMapperDialog(psiClass, mapperModel, newElementDir = newElementDir)
  }
}
