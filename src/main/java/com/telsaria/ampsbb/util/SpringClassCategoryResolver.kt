/*
 * Turns a PsiClass into a category label used to group Spring classes. Classes for which
 * isNavigationElementWritable() holds go to the project group. Other classes are sorted into a
 * bucket by the Spring package segment that follows org.springframework, org.springframework.boot
 * or org.springframework.boot.autoconfigure, and anything unmatched falls into the "other" group.
 * categoryOrder sets the order in which the labels are shown.
 */
package com.telsaria.ampsbb.util

import com.telsaria.ampjpb.util.isNavigationElementWritable
import com.intellij.psi.PsiClass

object SpringClassCategoryResolver {
    const val PROJECT_BEANS = "Project Components"

    const val DATA = "Data"
    const val SECURITY = "Security"
    const val KAFKA = "Kafka"
    const val WEB = "Web"
    const val MESSAGING = "Messaging"
    const val BATCH = "Batch"
    const val ACTUATE = "Actuator"
    const val INTEGRATION = "Integration"
    const val LDAP = "LDAP"
    const val SESSION = "Session"
    const val SCHEDULING = "Scheduling"
    const val CACHE = "Cache"
    const val OTHER = "Other Components"

    const val FEIGN_CLIENTS = "Feign Clients"

    /**
     * The first four labels keep their fixed order at the top. The rest are sorted as strings, so
     * "Other Components" lands between "Messaging" and "Scheduling" rather than last.
     */
    val categoryOrder = (listOf(
            PROJECT_BEANS,
            "Services",
            "Data Access/Repositories",
            "MapStruct Mappers"
    ) + listOf(
            DATA,
            SECURITY,
            KAFKA,
            WEB,
            MESSAGING,
            BATCH,
            ACTUATE,
            INTEGRATION,
            LDAP,
            SESSION,
            SCHEDULING,
            CACHE,
            OTHER,
            FEIGN_CLIENTS
    ).sorted())

    /**
     * The first matching branch wins, so a writable class never reaches a package bucket. Both
     * "data" and "jdbc" map to Data. For example,
     * org.springframework.boot.autoconfigure.kafka.KafkaProperties gives Kafka.
     */
    fun classCategory(psiClass: PsiClass): String {
        return when {
            psiClass.isNavigationElementWritable() -> PROJECT_BEANS
            hasPrefix(psiClass, "data") || hasPrefix(psiClass, "jdbc") -> DATA
            hasPrefix(psiClass, "security") -> SECURITY
            hasPrefix(psiClass, "kafka") -> KAFKA
            hasPrefix(psiClass, "web") -> WEB
            hasPrefix(psiClass, "amqp") -> MESSAGING
            hasPrefix(psiClass, "batch") -> BATCH
            hasPrefix(psiClass, "actuate") -> ACTUATE
            hasPrefix(psiClass, "integration") -> INTEGRATION
            hasPrefix(psiClass, "ldap") -> LDAP
            hasPrefix(psiClass, "session") -> SESSION
            hasPrefix(psiClass, "scheduling") -> SCHEDULING
            hasPrefix(psiClass, "cache") -> CACHE
            else -> OTHER
        }
    }

    private fun hasPrefix(psiClass: PsiClass, prefix: String): Boolean {
        val name = psiClass.qualifiedName
        // The trailing dot makes the prefix match only a whole package segment, so
        // org.springframework.webflow.X does not count as "web". A null qualified name matches
        // nothing, so such a class ends up as OTHER.
        return  (name != null && name.startsWith("org.springframework.${prefix}.")) ||
                (name != null && name.startsWith("org.springframework.boot.$prefix.")) ||
                (name != null && name.startsWith("org.springframework.boot.autoconfigure.$prefix."))
    }
}
