@file:JvmName("CreateMockMvcIntentionKt")

package com.telsaria.ampsbb.test.intention

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.SpringAnnotationUtil
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiClass

/**
 * Either annotation name counts, so test classes using either package of WebMvcTest match.
 */
internal val PsiClass.isWebMvcTest get() = SpringAnnotationUtil.isAnnotatedByInheritance(this, "org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest")
        || SpringAnnotationUtil.isAnnotatedByInheritance(this, "org.springframework.boot.webmvc.test.autoconfigure.WebMvcTest")

internal val PsiClass.isSpringBootTest get() = SpringAnnotationUtil.isAnnotatedByInheritance(this, "org.springframework.boot.test.context.SpringBootTest")

internal val PsiClass.isDataJpaTest get() = SpringAnnotationUtil.isAnnotatedByInheritance(this, "org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest")

internal val PsiClass.isController get() = BeanSearch.isController(this)

/**
 * True only when the module has a test module whose scope, with dependencies and libraries, makes
 * MockMvc-based web tests available; false when there is no test module.
 */
internal fun hasTestDependency(module: Module): Boolean {
    val requiresMockMvcOrTestsImpl = HModule.of(module).testModule?.let { m ->
        HProjectUtils.isWebMvcTestsAvailable(
            module.project,
            m.getModuleWithDependenciesAndLibrariesScope(true)
        )
    } ?: false
    return requiresMockMvcOrTestsImpl
}
