/*
 * Outside preview mode, injects a field of the model's source class, with the model's field name,
 * into the target web test class using the injector named "via field". It returns one preview of
 * the injected element, grouped under the test class name.
 */
package com.telsaria.ampsbb.test.delegate.mockmvc.steps

import com.telsaria.ampsbb.bean.injection.BeanInjector
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.bean.AutowireBeanModel
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.DelegateStep.Preview
import com.telsaria.ampsbb.delegate.model.psi.PsiElementPreview
import com.telsaria.ampsbb.test.delegate.mockmvc.asWebTestDelegateClass

class AutowireTestBeanStep(
    override val mutableContext: MutableDelegateContext,
    private val autowireModel: AutowireBeanModel
) : DelegateStep {

    override fun delegate(): List<Preview> {
        if (mutableContext.isPreview) {
            return listOf()
        }

        val project = mutableContext.context.project

        // Throws if the target is not a web test class or its class has not been created.
        val testClass = mutableContext.context.target?.asWebTestDelegateClass()?.psiClass
                ?: error("Target test class is not created")

        // The !! throws if no injector is registered under this name.
        val injector = BeanInjector.getByName("via field", project)!!
        val result = injector.injectBean(testClass, autowireModel.sourceClass, autowireModel.fieldName)

        // A null result or text yields no preview.
        return result?.text?.let {
            listOf(PsiElementPreview(methodModel = null, group = testClass.name, text = it, psiElement = result))
        } ?: listOf()
    }
}
