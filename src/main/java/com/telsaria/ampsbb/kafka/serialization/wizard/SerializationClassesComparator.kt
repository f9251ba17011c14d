/*
 * Orders candidate serializer or deserializer classes so that the default class listed for the
 * chosen value type sorts first. The list of defaults is fetched once, at construction. The value
 * type is matched against each entry by canonical text, with the java.lang.Object entry used as a
 * fallback, and isDeserializer chooses which class name in the entry is used.
 */
package com.telsaria.ampsbb.kafka.serialization.wizard

import com.telsaria.ampsbb.kafka.serialization.KafkaSerializationUtils
import com.telsaria.ampsbb.kafka.serialization.KafkaTypeSerializationInfo
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import java.util.Comparator
import kotlin.comparisons.compareValues

internal class SerializationClassesComparator(valueTypeQName: String, project: Project, availableSerializersScope: GlobalSearchScope, isDeserializer: Boolean) : Comparator<PsiClass> {
    private val defaultSerializerInfos: List<KafkaTypeSerializationInfo> = KafkaSerializationUtils.getInstance(project).getDefaultSerializersInfo(availableSerializersScope)
    private val typeInfo = findDefaultSerializerForType(valueTypeQName)
        ?: findDefaultSerializerForType("java.lang.Object")
    private val serializationClassQName: (KafkaTypeSerializationInfo) -> String = if (isDeserializer) {
        { it.deserializerClass }
    } else {
        { it.serializerClass }
    }
    private val defaultSerializationClass: String? = typeInfo?.let { serializationClassQName(it) }

    /**
     * When there is a default, only that class gets key 0 and every other class gets 1, so the
     * rest compare equal and keep their order under a stable sort. When there is none, classes
     * sort by simple name, with nulls first.
     */
    override fun compare(o1: PsiClass?, o2: PsiClass?): Int {
        return if (defaultSerializationClass == null) {
            compareValues(o1?.name, o2?.name)
        } else {
            compareValues(if (o1?.qualifiedName == defaultSerializationClass) 0 else 1, if (o2?.qualifiedName == defaultSerializationClass) 0 else 1)
        }
    }

    private fun findDefaultSerializerForType(classQName: String): KafkaTypeSerializationInfo? =
        defaultSerializerInfos.find { it.handledPsiType.canonicalText == classQName }
}
