/*
 * Declares the project-level contract for reading and writing Spring test configuration on test
 * classes and methods. This includes display names, event recording, listener merge mode, context
 * dirtying, profiles, web environment, main-method use, arguments, filters, controllers, SQL
 * logging and JPA bootstrap mode. Most settings come as get/set pairs that take the PSI class or
 * method they act on.
 */
package com.telsaria.ampsbb.test.service

import com.telsaria.ampsbb.facet.jpa.jpa.JpaBootstrapMode
import com.telsaria.ampsbb.test.context.springboottest.UseMainMethod
import com.telsaria.ampsbb.test.context.springboottest.WebEnvironment
import com.telsaria.ampsbb.test.model.DirtiesContext
import com.telsaria.ampsbb.test.model.DirtiesContextMethodMode
import com.telsaria.ampsbb.test.model.TestExecutionListenersMergeMode
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMethod

interface SpringTestContextManager {

    companion object {

        /**
         * Fully qualified names of annotations treated as carrying properties. WebMvcTest appears
         * under two packages, so both locations match.
         */
        val HAS_PROPERTIES_ANNOTATIONS = listOf(
            "org.springframework.boot.test.context.SpringBootTest",
            "org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest",
            "org.springframework.boot.webmvc.test.autoconfigure.WebMvcTest",
            "org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest",
            "org.springframework.test.context.TestPropertySource"
        )

        /**
         * Looked up by interface type, so callers depend only on this contract.
         */
        fun getInstance(project: Project) = project.service<SpringTestContextManager>()
    }

    fun isTestClass(psiClass: PsiClass): Boolean

    fun setDisplayName(psiMethod: PsiMethod, value: String?)

    fun getDisplayName(psiMethod: PsiMethod): String?

    fun setRecordApplicationEvents(psiClass: PsiClass, value: Boolean)

    fun getRecordApplicationEvents(psiClass: PsiClass): Boolean

    fun getTestExecutionListenersMergeMode(psiClass: PsiClass): TestExecutionListenersMergeMode?

    fun setTestExecutionListenersMergeMode(psiClass: PsiClass, value: TestExecutionListenersMergeMode?)

    /**
     * Class-level dirtying mode, kept apart from the method-level mode below.
     */
    fun setDirtiesContextClassMode(psiClass: PsiClass, value: DirtiesContext?)

    fun getDirtiesContextClassMode(psiClass: PsiClass): DirtiesContext?

    fun setDirtiesContextMethodMode(psiMethod: PsiMethod, value: DirtiesContextMethodMode?)

    fun getDirtiesContextMethodMode(psiMethod: PsiMethod): DirtiesContextMethodMode?

    fun getActiveProfiles(psiClass: PsiClass): List<String>

    /**
     * Takes the whole profile list at once rather than one profile at a time.
     */
    fun setActiveProfiles(psiClass: PsiClass, profiles: List<String>)

    fun getWebEnvironment(psiClass: PsiClass): WebEnvironment?

    fun setWebEnvironment(psiClass: PsiClass, webEnvironment: WebEnvironment?)

    fun getUseMainMethod(psiClass: PsiClass): UseMainMethod?

    fun setUseMainMethod(psiClass: PsiClass, useMainMethod: UseMainMethod?)

    /**
     * Returns a list rather than a nullable value, so no arguments shows up as an empty list.
     */
    fun getArgs(psiClass: PsiClass): List<String>

    fun setArgs(psiClass: PsiClass, args: List<String>)

    /**
     * Takes the annotation name, so the same attribute can be read from different test
     * annotations.
     */
    fun getUseDefaultFilters(psiClass: PsiClass, annotationFqn: String): Boolean?

    fun setUseDefaultFilters(psiClass: PsiClass, annotationFqn: String, value: Boolean?)

    /**
     * Takes controller names as strings, while the getter below returns resolved PSI classes.
     */
    fun setControllerClasses(psiClass: PsiClass, controllerClasses: List<String>)

    fun getControllerClasses(psiClass: PsiClass): List<PsiClass>

    /**
     * Nullable Boolean gives three states: true, false or no value.
     */
    fun setShowSql(psiClass: PsiClass, value: Boolean?)

    fun getShowSql(psiClass: PsiClass): Boolean?

    fun setBootstrapMode(psiClass: PsiClass, value: JpaBootstrapMode?)

    fun getBootstrapMode(psiClass: PsiClass): JpaBootstrapMode?
}
