// Stand-in for the IntelliJ Platform's BuildSystemJavaNewProjectWizardData: the language and the build system a Java
// project wizard step chose.
package com.intellij.ide.projectWizard.generators

import com.intellij.openapi.observable.properties.GraphProperty

interface BuildSystemJavaNewProjectWizardData {
    val languageProperty: GraphProperty<String>
    var language: String

    val buildSystemProperty: GraphProperty<String>
    var buildSystem: String
}
