package com.telsaria.ampsbb.properties.configuration

import org.jetbrains.uast.UAnnotation
import org.jetbrains.uast.UClass

internal fun UClass.configurationPropertiesAnnotation(): UAnnotation? =
        uAnnotations.firstOrNull { it.qualifiedName == "org.springframework.boot.context.properties.ConfigurationProperties" }
