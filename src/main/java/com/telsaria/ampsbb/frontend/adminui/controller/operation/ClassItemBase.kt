/*
 * Base for list entries that show a PSI class. Its icon, simple name and package are read once
 * during construction, which must hold the read lock, and the class itself is kept through a
 * delegate.
 */
package com.telsaria.ampsbb.frontend.adminui.controller.operation

import com.telsaria.ampjpb.util.smartPointer
import com.telsaria.ampsbb.frontend.adminui.controller.SimpleRenderableItem
import com.intellij.psi.PsiClass
import com.intellij.psi.util.PsiUtil
import com.intellij.util.concurrency.annotations.RequiresReadLock

import javax.swing.Icon

abstract class ClassItemBase @RequiresReadLock constructor(psiClass: PsiClass) : SimpleRenderableItem {

    val psiClass: PsiClass by psiClass.smartPointer()
    override val icon: Icon = psiClass.getIcon(0)
    /**
     * A class with no name shows the placeholder text instead.
     */
    val className: String = psiClass.name ?: "<Anonymous>"

    override val grayText: String? = PsiUtil.getPackageName(psiClass)

    override val mainText: String
        get() = className
}
