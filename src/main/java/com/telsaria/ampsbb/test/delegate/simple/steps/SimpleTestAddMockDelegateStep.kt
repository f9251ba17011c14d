/*
 * Outside preview mode, looks up the target's ObjectWithMocks model and resolves the target class
 * by its fully qualified name through ClassFinder. When both are found, it hands them to
 * MockitoUtil to add the mocks. Every path returns an empty preview list.
 */
package com.telsaria.ampsbb.test.delegate.simple.steps

import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.test.delegate.simple.SimpleTestDelegateClass
import com.telsaria.ampsbb.test.mock.MockitoUtil
import com.telsaria.ampsbb.test.mock.ObjectWithMocks

class SimpleTestAddMockDelegateStep(
        override val mutableContext: MutableDelegateContext
) : DelegateStep {
    override fun delegate(): List<DelegateStep.Preview> {
        val context = mutableContext
        return if (context.isPreview) {
            emptyList()
        } else {
            val target = context.context.target ?: return emptyList()
            // Only the first model that is an ObjectWithMocks is used; without one, nothing is
            // added.
            val objectWithMocks = target.models.firstOrNull { it is ObjectWithMocks } as? ObjectWithMocks ?: return emptyList()
            val project = context.context.project
            ((target.element as? SimpleTestDelegateClass)?.classInfo?.fqn)?.let { ClassFinder.findClass(project, it) }?.let { MockitoUtil.addObjectWithMocks(it, objectWithMocks); null }
            // The chain's result is discarded, so a non-SimpleTestDelegateClass element, a null
            // fqn or an unresolved class silently skips the mock addition.
            emptyList()
        }
    }
}
