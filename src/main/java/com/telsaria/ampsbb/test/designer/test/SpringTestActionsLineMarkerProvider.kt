/*
 * Supplies a gutter marker for test actions by overriding the base provider's three hooks: which
 * classes qualify, the marker's label and its icon.
 */
package com.telsaria.ampsbb.test.designer.test

import com.telsaria.ampsbb.designer.PsiClassActionsLineMarkerProvider
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.test.TestIcons
import com.telsaria.ampsbb.test.help.isSpringTest
import com.intellij.psi.PsiClass
import javax.swing.Icon

/**
 * Puts a "Test" actions gutter icon on classes that isSpringTest accepts.
 */
class SpringTestActionsLineMarkerProvider : PsiClassActionsLineMarkerProvider() {
    override fun isAvailable(psiElement: PsiClass) = psiElement.isSpringTest()

    /**
     * The shared actions message is filled with the word "Test" as its argument.
     */
    override fun getName(): String = SpringBundle.message("gutter.icon.show.actions", "Test")

    override fun getIcon(): Icon = TestIcons.newTestIcon
}
