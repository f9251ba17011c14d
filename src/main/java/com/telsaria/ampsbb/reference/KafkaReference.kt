/*
 * Completes a bean name under the kafkaListener completion id by listing beans whose class is, or
 * inherits from, KafkaListenerContainerFactory.
 */
package com.telsaria.ampsbb.reference

import com.telsaria.ampjpb.util.findLibraryClass
import com.intellij.psi.PsiElement
import com.intellij.psi.util.InheritanceUtil
import org.jetbrains.uast.UExpression

class KafkaReference(
        uExpression: UExpression,
        sourcePsi: PsiElement
) : SpringAnnotationsBeanNameReference(uExpression, sourcePsi) {

    override fun getCompletionId() = "annotation_bean_name.kafkaListener"

    override fun getVariants(): Array<Any> {
        val project = element.project
        // When findLibraryClass cannot find the factory type, no candidates are offered.
        val pc = findLibraryClass(project, "org.springframework.kafka.config.KafkaListenerContainerFactory") ?: return emptyArray()

        return queryAllBeans { bean ->
            InheritanceUtil.isInheritorOrSelf(bean.beanClass, pc, true)
        }
    }
}
