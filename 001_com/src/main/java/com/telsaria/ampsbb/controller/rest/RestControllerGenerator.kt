package com.telsaria.ampsbb.controller.rest

import com.telsaria.ampsbb.controller.AbstractControllerGenerator
import com.telsaria.ampsbb.controller.dsl.JavaFile
import com.telsaria.ampsbb.controller.dsl.KotlinFile

/**
 * Java and Kotlin output share the configure extension from the neighbouring file, so REST
 * annotations stay identical across languages.
 */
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
