/*
 * Reports classes, methods and fields carrying any annotation in
 * ImplicitUsageUtil.springDataAnnotations as implicitly used, leaving all acceptance logic to the
 * inherited provider.
 */
package com.telsaria.ampsbb.service.codeinsight

import org.jetbrains.uast.UAnnotated
import org.jetbrains.uast.UClass
import org.jetbrains.uast.UField
import org.jetbrains.uast.UMethod

class SpringDataImplicitUsageProvider : AnnotatedUElementImplicitUsageProvider() {

    override fun getSupportedElementClasses(): List<Class<out UAnnotated>> {
        return listOf(UClass::class.java, UMethod::class.java, UField::class.java)
    }

    override fun getAnnotationFqnList(): Collection<String> {
        return ImplicitUsageUtil.springDataAnnotations
    }
}
