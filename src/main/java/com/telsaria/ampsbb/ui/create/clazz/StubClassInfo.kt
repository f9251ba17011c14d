/*
 * ClassInfo that carries only a name: sourceLanguage is always JAVA, and psiDirectory stays null
 * because nothing here sets it.
 */
package com.telsaria.ampsbb.ui.create.clazz

import com.telsaria.ampjpb.model.SourceLanguage
import com.intellij.psi.PsiDirectory

class StubClassInfo(override val className: String) : ClassInfo {
    override val sourceLanguage = SourceLanguage.JAVA
    override var psiDirectory: PsiDirectory? = null
        private set
}
