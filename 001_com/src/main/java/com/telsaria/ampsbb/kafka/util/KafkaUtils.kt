package com.telsaria.ampsbb.kafka.util

import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope

object KafkaUtils {

    const val SPRING_BOOT_STARTER_COORDS = "org.springframework.boot:spring-boot"

    /**
     * Returns false while indexes are being built (dumb mode) rather than waiting for them. The
     * lookup may run as a slow or non-blocking read depending on the calling thread.
     */
    fun isKafkaAvailable(project: Project, scope: GlobalSearchScope) =
        slowOrNonBlocking {
            !DumbService.isDumb(project) && JavaPsiFacade.getInstance(project).findClass(
                "org.springframework.kafka.core.KafkaTemplate",
                scope
            ) != null
        } as Boolean
}
