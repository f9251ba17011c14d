package com.telsaria.ampsbb.util

object SpringClassNameUtil {

    /**
     * The list is searched in order and the first suffix that matches wins. "JpaRepository" comes
     * before "Repository", so "UserJpaRepository" gives "User" and not "UserJpa".
     */
    private val reservedBeanPostfixes = listOf(
            "JpaRepository",
            "Repository",

            "Resource",
            "Service",
            "ServiceImpl",
            "Api",
            "Bean",
            "Component",

            "RestController",
            "Controller",
            "Test"
    )

    fun getPrefixName(componentName: String): String {
        val prefix = reservedBeanPostfixes.asSequence()
                .mapNotNull {
                    if (componentName.endsWith(it)) componentName.substringBeforeLast(it) else null
                }
            .firstOrNull()

        // A name with no listed suffix gives an empty string, so "UserDao" gives "".
        return prefix ?: ""
    }
}
