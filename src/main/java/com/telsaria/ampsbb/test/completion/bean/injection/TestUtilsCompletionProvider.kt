/*
 * Adapts the shared bean injection completion to Spring test classes. A target class passes only
 * when InjectionUtils.isSpringTestClass accepts it, and suggestions show the autowire bean icon.
 * Each accepted suggestion is completed by a TestUtilInsertHandler, which first injects the bean
 * and then adds any test configuration it needs.
 */
package com.telsaria.ampsbb.test.completion.bean.injection

import com.telsaria.ampjpb.util.InjectionUtils
import com.telsaria.ampsbb.bean.injection.BeanInjectionCandidate
import com.telsaria.ampsbb.completion.bean.injection.BeanInjectionCompletionProvider
import com.telsaria.ampsbb.util.SpringIcons
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.SmartPsiElementPointer
import javax.swing.Icon

class TestUtilsCompletionProvider : BeanInjectionCompletionProvider() {
    override fun checkTargetClass(it: PsiClass): Boolean {
        return InjectionUtils.isSpringTestClass(it)
    }

    override val lookupElementIcon: Icon
        get() = SpringIcons.Actions.autowireBean

    override fun createInsertHandler(injectionTargetClassPointer: SmartPsiElementPointer<PsiClass>, project: Project, beanToInject: BeanInjectionCandidate): TestUtilInsertHandler {
        return TestUtilInsertHandler(injectionTargetClassPointer, beanToInject)
    }
}
