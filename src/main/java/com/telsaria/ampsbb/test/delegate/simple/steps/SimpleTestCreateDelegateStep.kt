/*
 * Outside preview mode, generates a test class when the target element is a
 * SimpleTestDelegateClass whose classInfo is a NewClassInfo. It uses the TestClassGenerator
 * service registered for that class's source language. Any other classInfo is left alone, and
 * every path returns an empty preview list.
 */
package com.telsaria.ampsbb.test.delegate.simple.steps

import com.telsaria.ampintellij.multilanguage.LanguageServiceManager
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.test.delegate.simple.SimpleTestDelegateClass
import com.telsaria.ampsbb.test.service.TestClassGenerator
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo

class SimpleTestCreateDelegateStep(
        override val mutableContext: MutableDelegateContext
) : DelegateStep {
    override fun delegate(): List<DelegateStep.Preview> {
        val context = mutableContext
        // While previewing, no class is generated.
        if (context.isPreview) {
            return emptyList()
        }

        val element = context.context.target?.element?.let { it as? SimpleTestDelegateClass } ?: return emptyList()
        val classInfo = element.classInfo
        if (classInfo is NewClassInfo) {
            // A null language throws at the !! below; if no generator is registered for the
            // language, generation is skipped.
            val language = classInfo.sourceLanguage.language
            val project = context.context.project

            (LanguageServiceManager.getInstance(project).getService(language!!, TestClassGenerator::class.java))
                    ?.generateTestClass(classInfo)
        }

        return emptyList()
    }
}
