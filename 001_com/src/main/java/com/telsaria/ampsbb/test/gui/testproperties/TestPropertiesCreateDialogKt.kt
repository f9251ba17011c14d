@file:JvmName("TestPropertiesCreateDialogKt")

package com.telsaria.ampsbb.test.gui.testproperties

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.util.module
import com.intellij.psi.PsiDirectory

/**
 * Test resource roots come before test source roots, so they lead the dialog's root list; a
 * directory outside a module throws.
 */
internal fun sourceRoots(targetDirectory: PsiDirectory) =
        HModule.of(targetDirectory.module!!)
                .let { module -> module.testResourceRoots + module.testSourceRoots }
                .map { it.virtualFile }
