/*
 * Per-language contract that builds a test class from NewClassInfo and returns null when none is
 * built.
 */
package com.telsaria.ampsbb.test.service

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import org.jetbrains.uast.UClass

interface TestClassGenerator : HLanguageService {

    fun generateTestClass(classInfo: NewClassInfo): UClass?
}
