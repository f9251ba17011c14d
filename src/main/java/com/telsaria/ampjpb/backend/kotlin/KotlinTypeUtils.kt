/*
 * Converts the text of a Java type into the text of the matching Kotlin type. The two
 * javaToKotlinType overloads resolve the type through the Kotlin plugin in K1 or K2 mode against a
 * Kotlin class as context and render it as source text. The PsiClass overload falls back to the
 * input string when it cannot reach a Kotlin origin. convertJavaTypeToKotlinTypeIfNeeded instead
 * parses the type with Java PSI and maps names through JavaToKotlinClassMap, recursing into
 * generic arguments.
 */
package com.telsaria.ampjpb.backend.kotlin

import com.telsaria.ampintellij.util.ClassFinder
import com.telsaria.ampintellij.util.Fqn
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiClassType
import com.intellij.psi.PsiPrimitiveType
import com.intellij.psi.util.PsiTypesUtil
import org.jetbrains.kotlin.analysis.api.permissions.KaAnalysisPermissionRegistry
import org.jetbrains.kotlin.analysis.api.renderer.types.impl.KaTypeRendererForSource
import org.jetbrains.kotlin.analysis.api.session.KaSessionProvider
import org.jetbrains.kotlin.asJava.classes.KtLightClass
import org.jetbrains.kotlin.builtins.jvm.JavaToKotlinClassMap
import org.jetbrains.kotlin.caches.resolve.KotlinCacheService
import org.jetbrains.kotlin.idea.base.plugin.KotlinPluginMode
import org.jetbrains.kotlin.idea.base.plugin.KotlinPluginModeProvider
import org.jetbrains.kotlin.idea.util.IdeDescriptorRenderers
import org.jetbrains.kotlin.idea.util.TypeUtils
import org.jetbrains.kotlin.name.FqName
import org.jetbrains.kotlin.psi.KtClassOrObject
import org.jetbrains.kotlin.types.Variance

fun javaToKotlinType(fqn: String, project: Project, ktClassOrObject: KtClassOrObject): String {
    val psiParserFacade = JavaPsiFacade.getInstance(project).parserFacade
    val psiType = psiParserFacade.createTypeFromText(fqn, null)

    // K1 resolves through descriptors via a resolution facade built for the context class, while
    // K2 goes through an analysis session.
    return when (KotlinPluginModeProvider.currentPluginMode) {
        KotlinPluginMode.K1 -> {
            val resolutionFacade =
                KotlinCacheService.getInstance(project).getResolutionFacade(listOf(ktClassOrObject))
            val kType = TypeUtils.resolveToKotlinType(
                psiType,
                resolutionFacade
            )
            IdeDescriptorRenderers.SOURCE_CODE_TYPES.renderType(kType)
        }

        KotlinPluginMode.K2 -> {
            val project        = ktClassOrObject.project
            val provider       = KaSessionProvider.getInstance(project)

            val analysisPermRegistry = KaAnalysisPermissionRegistry.getInstance()

            fun runAnalysis(): String {
                val session = provider.getAnalysisSession(ktClassOrObject)

                // Entering and leaving analysis are paired in try/finally, so the session is left
                // even when resolving or rendering throws.
                provider.beforeEnteringAnalysis(session, ktClassOrObject)
                return try {
                    synchronized(Any()) {
                        with(session) {
                            // A type the session cannot convert is rendered as Any rather than
                            // failing.
                            val kaType = psiType.asKaType(ktClassOrObject)
                                ?: builtinTypes.any

                            kaType.render(
                                KaTypeRendererForSource.WITH_QUALIFIED_NAMES,
                                Variance.IN_VARIANCE
                            )
                        }
                    }
                } finally {
                    provider.afterLeavingAnalysis(session, ktClassOrObject)
                }
            }

            fun runOnEdt(): String {
                if (analysisPermRegistry.isAnalysisAllowedOnEdt) {
                    return runAnalysis()
                } else {
                    // The EDT permission is switched on only when it was off and is reset to false
                    // in finally, so an already granted permission is never revoked.
                    analysisPermRegistry.setAnalysisAllowedOnEdt(true)
                    try {
                        return runAnalysis()
                    } finally {
                        analysisPermRegistry.setAnalysisAllowedOnEdt(false)
                    }
                }
            }

            // Analysis may be requested from a write action; allow it temporarily if needed
            return if (analysisPermRegistry.isAnalysisAllowedInWriteAction) {
                runOnEdt()
            } else {
                // The write-action permission wraps the EDT permission, so both are in place
                // before runAnalysis and are restored in reverse order.
                analysisPermRegistry.setAnalysisAllowedInWriteAction(true)
                try {
                    runOnEdt()
                } finally {
                    analysisPermRegistry.setAnalysisAllowedInWriteAction(false)
                }
            }
        }
    }
}

fun javaToKotlinType(fqn: String, project: Project, context: PsiClass): String {
    // Without a Kotlin light class or its kotlinOrigin there is no Kotlin context, so the Java
    // text is returned unchanged.
    val lightClass = context as? KtLightClass ?: return fqn

    val ktClassOrObject = lightClass.kotlinOrigin
        ?: return fqn

    return javaToKotlinType(fqn, project, ktClassOrObject)
}

fun String.convertJavaTypeToKotlinTypeIfNeeded(project: Project): String {
    // void is mapped directly because it is not a class that the class map can resolve.
    if (this == "void") return "kotlin.Unit"

    val facade = JavaPsiFacade.getInstance(project)
    val factory = facade.elementFactory
    val psiType = factory.createTypeElementFromText(this, null).type

    return when (psiType) {
        is PsiPrimitiveType -> {
            // A primitive is boxed first so the class map can find it, for example int becomes
            // java.lang.Integer and then kotlin.Int.
            val boxed = PsiTypesUtil.boxIfPossible(this)
            boxed?.javaFqnToKotlinFqn() ?: this
        }

        is PsiClassType -> {
            val javaFqn = Fqn.ofType(psiType).externalFullName
            // Classes with no Kotlin counterpart keep their Java name.
            val newFqn = javaFqn.javaFqnToKotlinFqn() ?: javaFqn

            // Written type arguments are converted recursively. When there are none, the class is
            // looked up and each of its type parameters becomes a star, so a raw class with two
            // parameters gets <*, *>.
            val genParams = (psiType.parameters.map { Fqn.ofType(it).getName(true).convertJavaTypeToKotlinTypeIfNeeded(project) }
                .takeIf { it.isNotEmpty() }
                ?: run {
                    val pc = ClassFinder.findClass(
                        project,
                        javaFqn
                    )
                    pc?.typeParameters?.map { "*" }?.takeIf { it.isNotEmpty() }
                })
                ?.joinToString(prefix = "<", postfix = ">")

            // When neither arguments nor type parameters are found, no suffix is appended.
            newFqn + genParams.orEmpty()
        }

        else -> this
    }
}

private fun String.javaFqnToKotlinFqn(): String? {
    // Returns null when the class map has no Kotlin class for this Java name.
    val mapClass = JavaToKotlinClassMap.mapJavaToKotlin(FqName(this)) ?: return null
    return mapClass.asSingleFqName()?.toString()
}
