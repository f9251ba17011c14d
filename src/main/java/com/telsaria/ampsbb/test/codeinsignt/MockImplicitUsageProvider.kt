/*
 * Treats fields that carry one of the annotations in TestClasses.Mock.mockAnnotations as
 * implicitly used, with the annotation match done by the base class's isImplicitlyUsed.
 */
package com.telsaria.ampsbb.test.codeinsignt

import com.telsaria.ampsbb.service.codeinsight.AnnotatedUElementImplicitUsageProvider
import com.telsaria.ampsbb.test.TestClasses
import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UField

class MockImplicitUsageProvider : AnnotatedUElementImplicitUsageProvider() {
    override fun getSupportedElementClasses(): List<Class<out UAnnotated>> {
        return listOf(UField::class.java)
    }

    override fun getAnnotationFqnList(): List<String> {
        return TestClasses.Mock.mockAnnotations
    }

    /**
     * Reads and writes use the same check, so a field counts as both or as neither.
     */
    override fun isImplicitRead(element: UAnnotated): Boolean = isImplicitlyUsed(element)

    override fun isImplicitWrite(element: UAnnotated): Boolean = isImplicitlyUsed(element)
}
