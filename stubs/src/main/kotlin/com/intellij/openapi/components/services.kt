// Stand-in for the IntelliJ Platform's Kotlin service accessors.
@file:JvmName("ServicesKt")

package com.intellij.openapi.components

import com.intellij.openapi.application.ApplicationManager

inline fun <reified T : Any> service(): T {
    val serviceClass = T::class.java
    return ApplicationManager.getApplication().getService(serviceClass)
        ?: throw IllegalStateException("Cannot find service ${serviceClass.name}")
}

inline fun <reified T : Any> serviceOrNull(): T? = ApplicationManager.getApplication().getService(T::class.java)

inline fun <reified T : Any> serviceIfCreated(): T? = ApplicationManager.getApplication().getServiceIfCreated(T::class.java)

inline fun <reified T : Any> ComponentManager.service(): T {
    val serviceClass = T::class.java
    return getService(serviceClass) ?: throw IllegalStateException("Cannot find service ${serviceClass.name} in $this")
}

inline fun <reified T : Any> ComponentManager.serviceOrNull(): T? = getService(T::class.java)

inline fun <reified T : Any> ComponentManager.serviceIfCreated(): T? = getServiceIfCreated(T::class.java)

suspend inline fun <reified T : Any> ComponentManager.serviceAsync(): T = service<T>()

fun serviceNotFoundError(componentManager: ComponentManager, serviceClass: Class<*>): Nothing =
    throw IllegalStateException("Cannot find service ${serviceClass.name} in $componentManager")
