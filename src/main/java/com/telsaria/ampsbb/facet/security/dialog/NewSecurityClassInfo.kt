/*
 * Carries the chosen class name, target directory and language as a NewClassInfo, plus the bean
 * name computed by the security dialog.
 */
package com.telsaria.ampsbb.facet.security.dialog

import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.intellij.psi.PsiDirectory

class NewSecurityClassInfo(
        className: String,
        val beanName: String,
        psiDirectory: PsiDirectory,
        sourceLanguage: SourceLanguage = SourceLanguage.JAVA
) : NewClassInfo(className, psiDirectory, sourceLanguage)
