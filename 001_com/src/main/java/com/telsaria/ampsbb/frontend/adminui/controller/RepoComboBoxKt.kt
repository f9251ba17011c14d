@file:JvmName("RepoComboBoxKt")

package com.telsaria.ampsbb.frontend.adminui.controller

import com.intellij.psi.PsiClass
import com.intellij.psi.util.InheritanceUtil

/**
 * This counts indirect inheritance too, so a repository that extends JpaSpecificationExecutor
 * through another interface also returns true.
 */
internal fun PsiClass.isJpaSpecificationExecutor(): Boolean {
  return InheritanceUtil.isInheritor(this, "org.springframework.data.jpa.repository.JpaSpecificationExecutor")
}
