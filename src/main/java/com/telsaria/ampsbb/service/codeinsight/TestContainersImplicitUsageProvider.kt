/*
 * Lets the base provider treat fields that carry any of the test-container annotations as
 * implicitly used.
 */
package com.telsaria.ampsbb.service.codeinsight

import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UField

class TestContainersImplicitUsageProvider : AnnotatedUElementImplicitUsageProvider() {

    override fun getSupportedElementClasses(): List<Class<out UAnnotated>> =
            listOf(UField::class.java)

    override fun getAnnotationFqnList(): Collection<String> =
            ImplicitUsageUtil.testContainerAnnotations
}
