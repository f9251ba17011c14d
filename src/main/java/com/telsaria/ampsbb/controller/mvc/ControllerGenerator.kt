/*
 * Builds the source text of a Spring MVC controller class in Java or Kotlin from the dialog model.
 * Both overrides set the package, declare the class through the file DSL and hand it to the shared
 * configure extension, so both languages get the same annotations.
 */
package com.telsaria.ampsbb.controller.mvc

import com.telsaria.ampintellij.util.doubleQuoted
import com.telsaria.ampsbb.controller.AbstractControllerGenerator
import com.telsaria.ampsbb.controller.dsl.AbstractClass
import com.telsaria.ampsbb.controller.dsl.JavaFile
import com.telsaria.ampsbb.controller.dsl.KotlinFile

class ControllerGenerator : AbstractControllerGenerator<ControllerView.Model>() {
    override fun createJavaFileText(model: ControllerView.Model): String =
        JavaFile.javaFileText {
            setPackage(model.packageName)

            javaClass(model.className) {
                configure(model)
            }
        }

    override fun createKotlinFileText(model: ControllerView.Model): String =
        KotlinFile.kotlinFileText {
            setPackage(model.packageName)

            kotlinClass(model.className) {
                configure(model)
            }
        }
}

private fun AbstractClass.configure(model: ControllerView.Model) {
    annotate("org.springframework.stereotype.Controller")
    // A path that is blank, such as whitespace only, adds no RequestMapping annotation; any other
    // path is emitted as a quoted path value.
    if (model.requestPath.isNotBlank()) {
        annotate("org.springframework.web.bind.annotation.RequestMapping") {
            valueParam("path", model.requestPath.doubleQuoted)
        }
    }
}
