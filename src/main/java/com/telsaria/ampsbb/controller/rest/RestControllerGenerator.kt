/*
 * Produces REST controller source in Java or Kotlin through the same file DSL as the MVC
 * generator. The internal configure extension adds RestController, a RequestMapping only when the
 * path is not blank, and CrossOrigin only when the model enables it.
 */
package com.telsaria.ampsbb.controller.rest

import com.telsaria.ampsbb.controller.AbstractControllerGenerator
import com.telsaria.ampsbb.controller.dsl.JavaFile
import com.telsaria.ampsbb.controller.dsl.KotlinFile
import com.telsaria.ampintellij.util.doubleQuoted
import com.telsaria.ampsbb.controller.dsl.AbstractClass
import com.telsaria.ampsbb.controller.dsl.JavaClass

class RestControllerGenerator : AbstractControllerGenerator<RestControllerView.Model>() {
    override fun createJavaFileText(model: RestControllerView.Model): String =
        JavaFile.javaFileText {
            setPackage(model.packageName)
            javaClass(model.className) {
                configure(model)
            }
        }

    override fun createKotlinFileText(model: RestControllerView.Model): String =
        KotlinFile.kotlinFileText {
            setPackage(model.packageName)
            kotlinClass(model.className) {
                configure(model)
            }
        }
}

internal fun AbstractClass.configure(model: RestControllerView.Model) {
    annotate("org.springframework.web.bind.annotation.RestController")
    if (model.requestPath.isNotBlank()) {
        annotate("org.springframework.web.bind.annotation.RequestMapping") {
            valueParam("path", model.requestPath.doubleQuoted)
        }
    }
    if (model.crossOrigin.enableCrossOrigin) {
        annotate("org.springframework.web.bind.annotation.CrossOrigin") {
            val isJava = this@configure is JavaClass
            val origins = model.crossOrigin.origins
            // An empty origins list adds no origins parameter at all.
            if (origins.isNotEmpty()) {
                // A single origin in a Java class is passed as one quoted string; in Kotlin, or
                // with more than one origin, the list goes through toAnnotationValue and param,
                // which receives isJava to choose the language's form.
                if (origins.size == 1 && isJava) {
                    valueParam("origins", origins.first().doubleQuoted)
                } else {
                    val params = toAnnotationValue(
                        origins,
                    )
                    param("origins", params, isJava)
                }
            }
            // maxAge is written unquoted and only when set; a null value leaves the parameter out.
            model.crossOrigin.maxAge?.let { value ->
                param("maxAge", "$value")
            }
        }
    }
}
