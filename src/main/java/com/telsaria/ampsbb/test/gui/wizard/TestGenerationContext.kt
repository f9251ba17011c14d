/*
 * Holds the module and PSI directory a test-generation wizard works against.
 */
package com.telsaria.ampsbb.test.gui.wizard

import com.intellij.openapi.module.Module
import com.intellij.psi.PsiDirectory

class TestGenerationContext(
    val module: Module,
    val directory: PsiDirectory
)
