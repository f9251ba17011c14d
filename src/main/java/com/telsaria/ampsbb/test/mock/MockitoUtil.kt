/*
 * Generates test-class fields for a class under test. There is one field per mocked dependency (a
 * Mockito mock, a spy or a plain instance), plus one field that constructs the tested object from
 * those fields. addObjectWithMocks first goes through addDependencyIfNeed, which may add a Mockito
 * or mockito-kotlin dependency to the test module and then continue only after a build refresh. It
 * then writes all fields inside a write action. isMockitoKotlinUse chooses the call style, and
 * getObjectInit with getSuitableMocksConstructor builds constructor-call text for New fields.
 */
package com.telsaria.ampsbb.test.mock

import com.telsaria.ampintellij.module.HModule
import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampintellij.util.decapitalize
import com.telsaria.ampintellij.util.ensureUniqueIn
import com.telsaria.ampintellij.util.versionAtLeast
import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.reformat
import com.telsaria.ampjpb.util.shortenReferences
import com.telsaria.ampsbb.bean.navigation.isAutowiredMethod
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.test.TestCandidateDependencies
import com.intellij.lang.java.JavaLanguage
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.JavaSdkVersion
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiModifier

object MockitoUtil {

    fun addObjectWithMocks(targetClass: PsiClass, objectWithMocks: ObjectWithMocks) {
        // Field generation is passed as a callback because installing the dependency can finish
        // later, after a build refresh; without a TemplateHelper nothing is written.
        addDependencyIfNeed(targetClass) {
            TemplateHelper.getInstance(targetClass)?.also { templateHelper ->
                val project = targetClass.project
                val isJava = targetClass.language == JavaLanguage.INSTANCE
                // Non-Java code targeting JDK 11 or later gets mockito-kotlin's generic mock<T>()
                // and spy<T>(); everything else gets Mockito static calls with a class literal.
                val isMockitoKotlin = isMockitoKotlinUse(targetClass)
                write(project) {

                    // The static star import is added only for the plain Mockito style.
                    if (!isMockitoKotlin) {
                        ClassFinder.findClass(project, "org.mockito.Mockito")?.also {
                            templateHelper.importStaticStatement(targetClass, it, "*")
                        }
                    }

                    // Names already in the class; ensureUniqueIn receives this set so generated
                    // mock names don't clash with them.
                    val existFields = targetClass.fields.mapTo(mutableSetOf()) {
                        it.name
                    }
                    // Each entry yields its field name, or is dropped when createField returns
                    // null; the surviving names become the constructor arguments, in the order of
                    // objectWithMocks.fields.
                    val fields = objectWithMocks.fields.mapNotNull { field ->
                        val fieldName = field.name.ensureUniqueIn(existFields)
                        // For example, type com.a.Foo gives
                        // "org.mockito.Mockito.mock(com.a.Foo.class)" in Java and
                        // "org.mockito.Mockito.mock(com.a.Foo::class.java)" in Kotlin.
                        val classRef = if (isJava) ".class" else "::class.java"
                        val type = field.psiType
                        val fqn = type.canonicalText

                        val value = when (field.mockType) {
                            MockType.Mock -> {
                                if (isMockitoKotlin) {
                                    "org.mockito.kotlin.mock<${type.fqnWithoutGenerics()}>()"
                                } else {
                                    "org.mockito.Mockito.mock(${type.fqnWithoutGenerics()}$classRef)"
                                }
                            }
                            MockType.Spy -> {
                                if (isMockitoKotlin) {
                                    "org.mockito.kotlin.spy<${type.fqnWithoutGenerics()}>()"
                                } else {
                                    "org.mockito.Mockito.spy(${type.fqnWithoutGenerics()}$classRef)"
                                }
                            }
                            MockType.New -> {
                                // A default value from the template helper wins; otherwise a
                                // constructor call or placeholder comes from getObjectInit.
                                templateHelper.getDefaultValueOrNull(project, type)
                                    ?: getObjectInit(project, fqn, isJava)
                            }
                        }

                        templateHelper.createField(
                            fieldName,
                            fqn,
                            "private",
                            targetClass,
                            true,
                            value,
                        )?.also {
                            val member = templateHelper.addFieldToClass(targetClass, it)
                            if (member != null) {
                                // "null" is what getObjectInit returns in Java when no concrete
                                // class can be built, so the field is marked for the user.
                                if (isJava && value == "null") {
                                    templateHelper.addComment(member, "// Not yet implemented")
                                }
                                // Fully qualified names in the inserted field are turned into
                                // short references before formatting.
                                member.shortenReferences()
                                member.reformat()
                            }
                        }?.let { fieldName }
                    }

                    // Without a simple or qualified name for the tested class, no constructor
                    // field is added, but the mock fields already written stay.
                    val name = objectWithMocks.psiClass.name ?: return@write
                    val typeFqn = objectWithMocks.psiClass.qualifiedName ?: return@write
                    val fqn = objectWithMocks.psiClass.qualifiedName

                    // Example: fields [repo, clock] for com.a.Service give "new
                    // com.a.Service(repo, clock)" in Java and "com.a.Service(repo, clock)" in
                    // Kotlin.
                    val value = buildString {
                        if (isJava) {
                            append("new ")
                        }
                        append(fqn)
                        append(fields.joinToString(prefix = "(", postfix = ")"))
                    }

                    // The field is named after the class with a lowercase first letter, so Service
                    // becomes service.
                    templateHelper.createField(
                        name.decapitalize(),
                        typeFqn,
                        "private",
                        targetClass,
                        true,
                        value,
                    )?.also {
                        templateHelper.addFieldToClass(targetClass, it)?.apply {
                            shortenReferences()
                            reformat()
                        }
                    }
                }
            }
        }
    }

    /**
     * A single constructor is returned as is. Among several, the order is first autowired, then
     * first no-argument, then first declared; null means the class declares none.
     */
    fun getSuitableMocksConstructor(psiClass: PsiClass): PsiMethod? {
        val constructors = psiClass.constructors
        return when {
            constructors.isEmpty() -> null
            constructors.size == 1 -> constructors.first()
            else -> constructors.firstOrNull { it.isAutowiredMethod() }
                    ?: constructors.firstOrNull { it.parameterList.isEmpty }
                    ?: constructors.firstOrNull()
        }
    }

    fun isMockitoKotlinUse(context: PsiElement): Boolean {
        return context.language != JavaLanguage.INSTANCE && context.versionAtLeast(JavaSdkVersion.JDK_11)
    }

    private fun addDependencyIfNeed(targetClass: PsiClass, afterAdd: () -> Unit) {
        // The read action resolves the test module of the class's module; it is null when the
        // module, its HModule or its test module is missing.
        val testModule = runReadAction {
            targetClass.module?.let {
                HModule.of(it)?.testModule
            }
        }

        if (testModule == null) {
            afterAdd()
            return
        }

        val project = testModule.project
        val isJava = targetClass.language == JavaLanguage.INSTANCE
        // The check looks for Mockito itself for Java or projects without Kotlin support, and for
        // a mockito-kotlin class otherwise, in the test module with its libraries.
        val libExists = runReadAction {
            (if (isJava || !HProjectUtils.isKotlinSupport(project)) {
                findLibraryClass(project, "org.mockito.Mockito", testModule.moduleWithLibrariesScope)
            } else {
                findLibraryClass(project, "org.mockito.kotlin.OngoingStubbingKt", testModule.moduleWithLibrariesScope)
            }) != null
        }

        if (libExists) {
            afterAdd()
            return
        }

        // If no build-system module can be mutated, generation proceeds without adding a
        // dependency.
        val buildSystemModule = BuildSystemModuleProvider.getBuildSystemModule(testModule)
        val mutableBuildSystemModule = buildSystemModule?.mutate()
        if (mutableBuildSystemModule != null) {
            val dependency = if (isJava) {
                TestCandidateDependencies.mockito
            } else {
                TestCandidateDependencies.mockitoKotlin
            }
            write(project) {
                mutableBuildSystemModule.addDependency(dependency)
                mutableBuildSystemModule.commit()
            }
            // afterAdd is passed only as the success callback, so fields are generated once the
            // refresh reports the new artifact.
            mutableBuildSystemModule.refresh(
                needToAvailableArtifacts = listOf(dependency.toMavenCoordinates()),
                onSuccess = afterAdd
            )
        } else {
            afterAdd()
        }
    }

    /**
     * Builds a constructor call for a concrete class with one null argument per parameter of the
     * chosen constructor; for an interface, an abstract class or an unresolved class it returns a
     * placeholder instead.
     */
    private fun getObjectInit(project: Project, fqn: String, isJava: Boolean): String {
        val fieldClass = ClassFinder.findClass(project, fqn)
        if (fieldClass != null &&
            !fieldClass.isInterface &&
            !fieldClass.hasModifierProperty(PsiModifier.ABSTRACT)
        ) {
            val mocksConstructor = getSuitableMocksConstructor(fieldClass)
            // For example, two parameters give "new com.a.Foo(null, null)" in Java; zero
            // parameters or no constructor give "com.a.Foo()" in Kotlin.
            val args = (0 until (mocksConstructor?.parameterList?.parametersCount ?: 0)).joinToString {
                "null"
            }
            return if (isJava) {
                "new $fqn($args)"
            } else {
                "$fqn($args)"
            }
        }
        return if (isJava) "null" else "TODO(\"Not yet implemented\")"
    }
}
