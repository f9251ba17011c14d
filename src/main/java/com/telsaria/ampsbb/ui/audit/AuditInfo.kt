/*
 * Builds the text that tells the user how to enable one kind of auditing. Without a Spring Boot
 * application class name it links to a help page; with one, it names that class as the place for
 * the enable annotation.
 */
package com.telsaria.ampsbb.ui.audit

import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.pojo.DomainEntityType
import com.intellij.help.impl.HelpManagerImpl
import com.intellij.psi.util.ClassUtil

internal class AuditInfo(
    val domainEntityType: DomainEntityType,
    val enableAuditAnnotations: List<String>,
    val helpId: String,
    val auditName: String
) {

    fun createMessage(springBootApplicationName: String?) : String {
        // Only the first annotation is used, and an empty list throws.
        val annotationFqn = enableAuditAnnotations[0]
        // For example, "com.example.EnableFoo" becomes "EnableFoo".
        val annotationName: String = ClassUtil.extractClassName(annotationFqn)
        return if (springBootApplicationName == null) {
            // This throws if the help id has no URL.
            val url = HelpManagerImpl.getHelpUrl(helpId)!!
            EntityResourceBundle.message("enable.auditing.info", auditName, annotationName, url)
        } else {
            EntityResourceBundle.message(
                "enable.auditing.info.with.add.annotation",
                auditName,
                annotationName,
                springBootApplicationName
            )
        }
    }
}
