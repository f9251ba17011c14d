/*
 * Describes a class still to be created in a given directory; sourceLanguage defaults to JAVA and
 * parentFqn to null.
 */
package com.telsaria.ampsbb.ui.create.clazz

import com.telsaria.ampjpb.model.SourceLanguage
import com.intellij.psi.PsiDirectory

open class NewClassInfo(
    override val className: String,
    override val psiDirectory: PsiDirectory,
    override val sourceLanguage: SourceLanguage = SourceLanguage.JAVA,
    val parentFqn: String? = null,
) : ClassInfo
