/*
 * A project-level service that returns the default serialization pairs and finds Serializer or
 * Deserializer implementations for a value type within a scope. The search first looks up the
 * Kafka interface and returns an empty list if it is not in scope. It then walks all inheritors,
 * keeps those with a default constructor, and resolves each inheritor's type argument for the
 * interface. It keeps a class only if the erased argument can accept the requested type.
 */
package com.telsaria.ampsbb.kafka.serialization

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiSubstitutor
import com.intellij.psi.PsiType
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.ClassInheritorsSearch
import com.intellij.psi.util.PsiUtil
import com.intellij.psi.util.TypeConversionUtil

@Service(Service.Level.PROJECT)
class KafkaSerializationUtils(private val project: Project) {
    companion object {
        fun getInstance(project: Project): KafkaSerializationUtils {
            return project.service()
        }
    }

    private val javaPsiFacade = JavaPsiFacade.getInstance(project)

    /**
     * A new provider is built on each call, so results reflect the current Boot version and scope
     * without caching.
     */
    fun getDefaultSerializersInfo(scope: GlobalSearchScope): List<KafkaTypeSerializationInfo> {
        return KafkaSerializationInfoProvider(project, scope).getDefaultSerializersInfoList()
    }

    fun findKafkaSerializersForType(valueType: PsiType, scope: GlobalSearchScope): List<PsiClass> {
        return findSerializationClasses(
            valueType,
            scope,
            "org.apache.kafka.common.serialization.Serializer"
        )
    }

    fun findKafkaDeserializersForType(valueType: PsiType, scope: GlobalSearchScope): List<PsiClass> {
        return findSerializationClasses(
            valueType,
            scope,
            "org.apache.kafka.common.serialization.Deserializer"
        )
    }

    private fun findSerializationClasses(valueType: PsiType, scope: GlobalSearchScope, superClassQName: String) : List<PsiClass> {
        val kafkaSerializationSuperClass = javaPsiFacade.findClass(
            superClassQName,
            scope
        ) ?: return emptyList()

        // Deep search (true) also returns indirect implementations, such as subclasses of a
        // concrete serializer.
        return ClassInheritorsSearch
            .search(kafkaSerializationSuperClass, scope, true)
            .asSequence()
            .filter { PsiUtil.hasDefaultConstructor(it) }
            .filter { isAcceptableType(it, kafkaSerializationSuperClass, valueType) }
            .toList()
    }

    private fun isAcceptableType(serializerClass: PsiClass, superClass: PsiClass, type: PsiType): Boolean {
        val genericType = resolveGenericType(serializerClass, superClass) ?: return false
        // The requested type must be assignable to the erased argument. For example, a
        // Serializer<Object> matches a String request, while a Serializer<Integer> does not.
        return TypeConversionUtil.isAssignable(TypeConversionUtil.erasure(genericType), type)
    }

    private fun resolveGenericType(subClass: PsiClass, superClass: PsiClass): PsiType? {
        val substitutor = TypeConversionUtil.getSuperClassSubstitutor(superClass, subClass, PsiSubstitutor.EMPTY)
        // The first type parameter of the Kafka interface is its T. A null substitution makes
        // isAcceptableType return false.
        val typeParameter = superClass.typeParameters[0]
        return substitutor.substitute(typeParameter)
    }
}
