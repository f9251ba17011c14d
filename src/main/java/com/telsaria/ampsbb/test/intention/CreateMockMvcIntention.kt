/*
 * Offers MockMvc generation as an editor intention on Spring Boot controllers by wrapping the same
 * action the menu uses. It also defines shared PsiClass checks for controllers and for the
 * WebMvcTest, SpringBootTest and DataJpaTest annotations. The module test-dependency check here is
 * used by both the intention and the in-test-class action.
 */
package com.telsaria.ampsbb.test.intention

import com.telsaria.ampjpb.intention.ActionIntentionWrapper
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.getSelectedClass
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.SpringBuddyRegistryKeys
import com.telsaria.ampsbb.test.msg.TestGenerationBundle
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampjpb.util.SpringAnnotationUtil
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiClass

class CreateMockMvcIntention : ActionIntentionWrapper(CreateMockMvcAction(), 5) {

    /**
     * Requires, in order: an editor and file, the registry flag, a class at the caret, a Spring
     * Boot project, a controller, an owning module and a web MVC test dependency. Any failure
     * returns false.
     */
    override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
        if (editor == null) return false
        if (file == null) return false
        if (!SpringBuddyRegistryKeys.isEnabledUnitTestGeneration) return false
        val selectedClass = file.getSelectedClass(editor) ?: return false

        if (!HProjectUtils.isSpringBootProject(project)) return false
        if (!selectedClass.isController) return false

        val module = selectedClass.module() ?: return false

        return hasTestDependency(module)
    }

    override fun getPriority(): PriorityAction.Priority = PriorityAction.Priority.NORMAL
    override fun getText(): String = TestGenerationBundle.message("spring.test.context.model.generation.web.intention.caption")
}

/**
 * Accepts either of two fully qualified WebMvcTest names, so classes annotated from either package
 * match. Each name is checked through isAnnotatedByInheritance.
 */
internal val PsiClass.isWebMvcTest get() = SpringAnnotationUtil.isAnnotatedByInheritance(this, "org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest")
        || SpringAnnotationUtil.isAnnotatedByInheritance(this, "org.springframework.boot.webmvc.test.autoconfigure.WebMvcTest")

internal val PsiClass.isSpringBootTest get() = SpringAnnotationUtil.isAnnotatedByInheritance(this, "org.springframework.boot.test.context.SpringBootTest")

internal val PsiClass.isDataJpaTest get() = SpringAnnotationUtil.isAnnotatedByInheritance(this, "org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest")

internal val PsiClass.isController get() = BeanSearch.isController(this)

/**
 * Resolves the module's test counterpart through HModule and asks whether web MVC test support is
 * on its dependency-and-library scope, with tests included by the true flag. If there is no test
 * module, the result is false.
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
