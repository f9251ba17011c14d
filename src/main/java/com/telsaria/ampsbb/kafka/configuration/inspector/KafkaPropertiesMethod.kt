/*
 * Models a Java method that fills a map through two-argument put calls, exposing each call as a
 * key/value pair and classing the method as producer or consumer settings. The put-call list and
 * the type are both computed in the companion from a smart pointer to the method and wrapped in
 * cachedValue on that method, so an instance gives an empty list or null once the method is gone.
 * The type comes from a find-usages search in the method's own file, judged by the return type of
 * the method that makes the call.
 */
package com.telsaria.ampsbb.kafka.configuration.inspector

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampjpb.util.argumentAt
import com.telsaria.ampjpb.util.fqnWithoutGenerics
import com.telsaria.ampjpb.util.resolveValue
import com.intellij.find.findUsages.JavaFindUsagesHelper
import com.intellij.find.findUsages.JavaMethodFindUsagesOptions
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiCallExpression
import com.intellij.psi.PsiClassObjectAccessExpression
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiMethodCallExpression
import com.intellij.psi.PsiReferenceExpression
import com.intellij.psi.PsiVariable
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.impl.source.PsiClassReferenceType
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentOfType
import com.intellij.usageView.UsageInfo
import com.intellij.util.CommonProcessors

/**
 * Open so subclasses can override method, type and the lookups; the constructor argument is kept
 * only through a smart pointer.
 */
open class KafkaPropertiesMethod(psiMethod: PsiMethod) {

    enum class Type(private val caption: String) {
        PRODUCER("Producer"),
        CONSUMER("Consumer");

        override fun toString(): String = caption
    }

    class PropertyExpression(
        expression: PsiMethodCallExpression
    ) {
        /**
         * Because only a smart pointer is kept, key and value re-read the call on every access and
         * give null once the call no longer exists.
         */
        val pointer: SmartPsiElementPointer<PsiMethodCallExpression> = expression.createSmartPointer()

        private val expression
            get() = pointer.element

        val key: String?
            get() = (expression?.argumentAt(0).resolveValue() as? String)

        val value: Any?
            get() {
                val parameter = expression?.argumentAt(1)
                // A class literal argument such as Foo.class yields that class's qualified name
                // instead of a constant value; any other argument goes through resolveValue.
                return if (parameter is PsiClassObjectAccessExpression) {
                    (parameter.operand
                        .type as PsiClassReferenceType)
                        .resolve()
                        ?.qualifiedName
                } else {
                    parameter.resolveValue()
                }
            }
    }

    private val pointer = psiMethod.createSmartPointer()

    val properties: List<PropertyExpression> by lazy {
        getPropertiesFromMethod(pointer)
    }

    // Name of the variable the first put call is made on
    val mapName: String? by lazy {
        properties.firstOrNull()
            ?.pointer
            ?.element
            ?.let {
                // Under a call like props.put(k, v) the first reference is the method expression
                // props.put, and the first reference under that is the qualifier props, which is
                // resolved to a variable whose name is returned; the result is null when there is
                // no put call, no qualifier, or the qualifier is not a variable.
                PsiTreeUtil.findChildrenOfType(it, PsiReferenceExpression::class.java)
                    .toList()
                    .firstOrNull()
                    ?.let { ref ->
                        (PsiTreeUtil.findChildrenOfType(ref, PsiReferenceExpression::class.java)
                            .toList()
                            .firstOrNull()
                            ?.resolve() as? PsiVariable)
                            ?.name
                    }
            }
    }

    open val method: PsiMethod?
        get() = pointer.element

    /**
     * Not lazy, but the companion wraps the usage search in cachedValue on the method.
     */
    open val type: Type?
        get() = getTypeFromMethod(pointer)

    /**
     * Returns null when the method element has been invalidated.
     */
    fun toMutable(): KafkaMutablePropertiesMethod? {
        return method?.let {
            KafkaMutablePropertiesMethod(it)
        }
    }

    open fun getProperty(key: String): PropertyExpression? {
        // With duplicate keys the first put in tree order wins; a key that does not resolve to a
        // String is null and never matches.
        return properties.firstOrNull {
            it.key == key
        }
    }

    open fun getPropertyValue(key: String): Any? {
        return properties.firstOrNull {
            it.key == key
        }?.value
    }

    companion object {
        private fun getPropertiesFromMethod(
            methodPointer: SmartPsiElementPointer<PsiMethod>
        ): List<PropertyExpression> {
            return methodPointer.element?.let { method ->
                method.cachedValue {
                    methodPointer.element?.let {
                        PsiTreeUtil.findChildrenOfType(it, PsiMethodCallExpression::class.java)
                            .toList()
                            .filter { psiMethodCallExpression ->
                                val psiMethod = psiMethodCallExpression.resolveMethod()
                                // Any resolved method named put with two parameters counts, not
                                // only Map.put.
                                psiMethod?.name == "put" && psiMethod.parameterList.parametersCount == 2
                            }
                            .map { psiMethodCallExpression ->
                                PropertyExpression(psiMethodCallExpression)
                            }
                    } ?: listOf()
                }
            } ?: listOf()
        }

        private fun getTypeFromMethod(methodPointer: SmartPsiElementPointer<PsiMethod>): Type? {
            return methodPointer.element?.let { method ->
                method.cachedValue {
                    val collectProcessor = CommonProcessors.CollectProcessor<UsageInfo>()
                    methodPointer.element?.let { targetMethod ->
                        val options = JavaMethodFindUsagesOptions(
                            GlobalSearchScope.fileScope(targetMethod.containingFile)
                        )
                        // The usage search runs inside runProcess with a new
                        // EmptyProgressIndicator, and the value the Computable returns becomes the
                        // cached value.
                        ProgressManager.getInstance().runProcess(Computable {
                            // Usages are collected only in the method's own file, since the scope
                            // is fileScope of its containing file.
                            JavaFindUsagesHelper.processElementUsages(
                                targetMethod,
                                options,
                                collectProcessor
                            )
                            // Each usage is walked up to its enclosing call and then to the method
                            // holding that call; the first usage that has both gives the factory
                            // method.
                            val factoryMethod =
                                collectProcessor.results.firstNotNullOfOrNull { info ->
                                    info.element
                                        ?.parentOfType<PsiCallExpression>()
                                        ?.parentOfType<PsiMethod>()
                                }

                            val type = factoryMethod?.returnType
                                ?.fqnWithoutGenerics()
                            // Example: if producerFactory() calls this method and its return
                            // type's fqnWithoutGenerics is
                            // org.springframework.kafka.core.ProducerFactory, the result is
                            // PRODUCER; any other return type, or no caller in the file, gives
                            // null.
                            when (type) {
                                "org.springframework.kafka.core.ProducerFactory" -> Type.PRODUCER
                                "org.springframework.kafka.core.ConsumerFactory" -> Type.CONSUMER
                                else -> null
                            }
                        }, EmptyProgressIndicator())
                    }
                }
            }
        }
    }
}
