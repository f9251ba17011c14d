/*
 * Adds a MockMvc field configured with Spring Security to a web test class, either as preview text
 * or by editing the class's PSI. delegate() stops early and reuses the name when the class already
 * has a MockMvc field. Otherwise it adds an autowired WebApplicationContext field named "context"
 * and a MockMvc field. In preview mode it then returns setup-method template text. In write mode
 * it adds @WebAppConfiguration, finds or creates a @BeforeEach setup method, and appends the
 * builder assignment to it, which refers to the injected field by the name "context".
 */
package com.telsaria.ampsbb.test.delegate.mockmvc.steps

import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.findLibraryClass
import com.telsaria.ampsbb.bean.injection.BeanInjector
import com.telsaria.ampsbb.delegate.MutableDelegateContext
import com.telsaria.ampsbb.delegate.bean.AutowireBeanModel
import com.telsaria.ampsbb.delegate.helper.PsiHelper.fqn
import com.telsaria.ampsbb.delegate.model.DelegateStep
import com.telsaria.ampsbb.delegate.model.psi.PsiElementPreview
import com.telsaria.ampsbb.service.annotation.addAnnotation
import com.telsaria.ampsbb.service.annotation.getAnnotationElement
import com.telsaria.ampsbb.test.delegate.mockmvc.asWebTestDelegateClass
import com.telsaria.ampsbb.test.service.TestTemplates
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiMethod
import com.intellij.psi.util.endOffset
import com.intellij.psi.util.startOffset

/**
 * mutableContext.isPreview chooses between returning preview text and changing the test class, and
 * autowireModel.fieldName carries the MockMvc field name in, or out when the field already exists.
 */
class ConfigureSecuredMockMvcStep(override val mutableContext: MutableDelegateContext,
                                  private val autowireModel: AutowireBeanModel) : DelegateStep {
    override fun delegate(): List<DelegateStep.Preview> {
        val context = mutableContext.context
        val previews = mutableListOf<DelegateStep.Preview>()
        // Targets that are not web test delegate classes produce no previews and no changes.
        val testDelegateClass = context.target?.asWebTestDelegateClass() ?: return emptyList()
        val testPsiClass = testDelegateClass.psiClass
        // An existing MockMvc field short-circuits the whole step: its name replaces
        // autowireModel.fieldName so later steps use it, and no context field, annotation or setup
        // code is added.
        testPsiClass?.let { mvcField(it) }?.let {
            autowireModel.fieldName = it
            return emptyList()
        }

        // Both field helpers run before the preview/write split; in preview mode they only build
        // text, while in write mode they modify the class.
        previews += addWebContextField(testPsiClass, mutableContext.isPreview)
        previews += addWebMvcField(testPsiClass, autowireModel.fieldName, mutableContext.isPreview)

        if (mutableContext.isPreview) {
            testPsiClass?.let { psiClass ->
                previews += PsiElementPreview(
                        null,
                        group = psiClass.name,
                        text = TestTemplates.getInstance(psiClass)?.setupMethodTemplate() ?: ""
                )
            }
        } else {
            // Write mode requires a real class, so a null class raises an error here instead of
            // returning an empty list.
            val psiClass = testPsiClass ?: error("Target test class is not created")
            addAnnotations(psiClass)
            val existSetupMethod = findSetupMethod(psiClass)
            // If no setup method can be found or created, the step returns nothing, although the
            // fields and annotation added above stay in the class.
            val setupMethod = existSetupMethod ?: createSetupMethod(psiClass) ?: return emptyList()
            // A setup-method preview is reported only for a newly created method, not for a reused
            // one.
            if (existSetupMethod == null) {
                previews += PsiElementPreview(
                        null,
                        group = psiClass.name,
                        text = TestTemplates.getInstance(psiClass)?.setupMethodTemplate() ?: ""
                )
            }
            configureSecuredMvc(setupMethod, autowireModel.fieldName, mutableContext.isPreview)
        }
        return previews
    }

    private fun findSetupMethod(psiClass: PsiClass): PsiMethod? {
        // Only the JUnit 5 BeforeEach annotation is recognized, and the first annotated method
        // wins.
        return psiClass.methods.firstOrNull { it.hasAnnotation("org.junit.jupiter.api.BeforeEach") }
    }

    private fun createSetupMethod(psiClass: PsiClass): PsiMethod? {
        val templateHelper = TemplateHelper.getInstance(psiClass) ?: return null
        val method = templateHelper.createMethod(psiClass, "public", false, "setup", "void", "")
        // Insert after the last field, or before the closing brace when the class has no fields
        val offset = psiClass.fields.lastOrNull()?.endOffset
                ?: templateHelper.getOrCreateRBrace(psiClass)?.startOffset ?: return null
        templateHelper.addElementToClass(psiClass, method, offset)
        // The inserted method is looked up again by name and zero parameters rather than taken
        // from the insert call; the BeforeEach annotation is added only when missing, and null
        // comes back if no match is found.
        return psiClass.methods.firstOrNull {
            it.name == "setup" && it.parameterList.parametersCount == 0
        }?.also {
            if (!it.hasAnnotation("org.junit.jupiter.api.BeforeEach")) {
                it.addAnnotation("org.junit.jupiter.api.BeforeEach")
            }
        }
    }

    private fun addAnnotations(psiClass: PsiClass) {
        if (psiClass.getAnnotationElement("org.springframework.test.context.web.WebAppConfiguration") == null) {
            psiClass.addAnnotation("org.springframework.test.context.web.WebAppConfiguration")
        }
    }

    private fun mvcField(psiClass: PsiClass): String? {
        return psiClass.fields.firstOrNull {
            // The canonical text must equal the fully qualified name exactly for a field to count
            // as MockMvc.
            it.type.canonicalText == "org.springframework.test.web.servlet.MockMvc"
        }?.name
    }

    private fun addWebContextField(psiClass: PsiClass?, isPreview: Boolean): Collection<DelegateStep.Preview> {
        if (isPreview) {
            // Languages other than Java and Kotlin yield no preview entry.
            val text = when (SourceLanguage.from(psiClass)) {
                SourceLanguage.JAVA -> "private WebApplicationContext context;"

                SourceLanguage.KOTLIN -> "private lateinit var context: WebApplicationContext"

                else -> return emptyList()
            }
            return listOf(
                    PsiElementPreview(
                            null,
                            group = psiClass?.name,
                            text = """
                                  |@Autowired
                                  |$text
                               """.trimMargin()
                    ))
        }
        val psi = psiClass ?: error("Target test class is not created")
        val psiContextClass = psi.project.findLibraryClass("org.springframework.web.context.WebApplicationContext")
                ?: return emptyList()

        // The injector registered under "via field" is required; the non-null assertion throws
        // when none is registered.
        val injector = BeanInjector.getByName("via field", psi.project)!!
        // The preview wraps the injected element, and an injector result of null or an element
        // without text gives an empty list.
        injector.injectBean(psi, psiContextClass, "context")?.let {
            return listOf(PsiElementPreview(
                    null,
                    group = psi.name,
                    text = it.text ?: return emptyList(),
                    psiElement = it
            ))
        }
        return emptyList()
    }

    private fun addWebMvcField(psiClass: PsiClass?, fieldName: String, isPreview: Boolean): Collection<DelegateStep.Preview> {
        if (isPreview) {
            val text = when (SourceLanguage.from(psiClass)) {
                SourceLanguage.JAVA -> "private ${"org.springframework.test.web.servlet.MockMvc".fqn(isPreview)} $fieldName;"

                SourceLanguage.KOTLIN -> "private lateinit var $fieldName: ${"org.springframework.test.web.servlet.MockMvc".fqn(isPreview)}"

                else -> return emptyList()
            }
            return listOf(PsiElementPreview(
                    null,
                    group = psiClass?.name,
                    text = text
            ))
        }
        val psi = psiClass ?: error("Target test class is not created")
        val templateHelper = TemplateHelper.getInstance(psi) ?: return emptyList()
        // In write mode the field is added without a preview entry, and nothing is added if
        // createField returns null.
        templateHelper.createField(
                fieldName,
                "org.springframework.test.web.servlet.MockMvc",
                "private",
                psi,
                false

        )?.apply {
            templateHelper.addFieldToClass(psi, this)
        }
        return emptyList()
    }

    private fun configureSecuredMvc(method: PsiMethod, fieldName: String, isPreview: Boolean) {
        val templateHelper = TemplateHelper.getInstance(method) ?: return
        val initializer = mockMvcInitializer(method, fieldName, isPreview) ?: return
        val expression = templateHelper.createExpression(initializer, method) ?: return
        // Inserting before the closing brace places the assignment after any statements already in
        // the setup method; a method without a body is left unchanged.
        method.body?.addBefore(expression, method.body!!.rBrace)
    }

    private fun mockMvcInitializer(psiContext: PsiElement, fieldName: String, isPreview: Boolean): String? {
        // With fieldName "mockMvc", the text starts "mockMvc = …MockMvcBuilders" followed by
        // ".webAppContextSetup(context)" lines, because trimMargin removes everything up to and
        // including each leading margin character, tabs too.
        val mockMvcInitializerTemplate = """
            |$fieldName = ${"org.springframework.test.web.servlet.setup.MockMvcBuilders".fqn(isPreview)}
			|   .webAppContextSetup(context)
			|   .apply(${"org.springframework.security.test.web.servlet.setup.SecurityMockMvcConfigurers".fqn(isPreview)}.springSecurity())
			|   .build()
        """.trimMargin()

        // Java needs a terminating semicolon, and any other language yields null, so
        // configureSecuredMvc inserts nothing.
        return when (SourceLanguage.from(psiContext)) {
            SourceLanguage.JAVA -> {
                "$mockMvcInitializerTemplate;"
            }
            SourceLanguage.KOTLIN -> {
                mockMvcInitializerTemplate
            }
            else -> null
        }
    }
}
