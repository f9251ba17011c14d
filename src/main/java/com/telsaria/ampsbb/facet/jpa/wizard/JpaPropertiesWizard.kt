/*
 * Builds a two-step wizard: JPA properties, then additional libraries. init() runs only after both
 * steps are added, and on the last step the next button reads Finish, with F as its mnemonic.
 */
package com.telsaria.ampsbb.facet.jpa.wizard

import com.intellij.openapi.module.Module
import com.intellij.ide.IdeBundle
import com.intellij.util.ui.UIUtil

class JpaPropertiesWizard(module: Module) :
  BaseJpaConfigurationWizard("Spring Data JPA Configuration", module) {

  init {
    addStep(jpaPropertiesStep)
    addStep(additionalJpaLibrariesStep)
    init()
  }

  override fun updateButtons(lastStep: Boolean, canGoNext: Boolean, firstStep: Boolean) {
    super.updateButtons(lastStep, canGoNext, firstStep)
    if (lastStep) {
      nextButton.text = UIUtil.removeMnemonic(IdeBundle.message("button.finish"))
      nextButton.setMnemonic('F')
    }
  }
}
