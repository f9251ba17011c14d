@file:JvmName("CustomRepositoryUtilsKt")

package com.telsaria.ampsbb.service

import com.telsaria.ampjpb.reference.TemplateHelper
import com.intellij.psi.PsiClass
import com.intellij.util.concurrency.annotations.RequiresWriteLock

@RequiresWriteLock
fun CustomRepository.attachCustomRepoInterfaceTo(targetClass: PsiClass) {
    // Only direct supertypes are checked, so an interface inherited through a supertype is added
    // again.
    if (targetClass.isInheritor(customRepoInterface, false)) return
    // An interface with no qualified name leaves the class unchanged.
    val interfaceFqn = customRepoInterface.qualifiedName ?: return
    TemplateHelper.getInstance(targetClass)?.addInterfaceToClass(targetClass, interfaceFqn)
}
