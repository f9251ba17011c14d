/*
 * Holds the dialog-bound state for a new Terraform variable and turns it into a TFVariable. Both
 * properties come from one PropertyGraph. createVariable reads them together with the type
 * expression given at construction and passes all three to addVariable on the configuration.
 */
package com.telsaria.ampintellij.terraform.actions

import com.telsaria.ampintellij.terraform.model.TFConfiguration
import com.telsaria.ampintellij.terraform.model.TFVariable
import com.telsaria.ampintellij.terraform.model.addVariable
import com.telsaria.ampintellij.terraform.model.hcl.tfExpr
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph

class TerraformVariableViewModel(
    val tfConfiguration: TFConfiguration,
    val typeExpr: String?,
    val graph: PropertyGraph = PropertyGraph()
) {

    val nameProp: GraphProperty<String> = graph.property("")


    val sensitiveProp: GraphProperty<Boolean> = graph.property(false)

    /**
     * Reads the current property values, so call it after the dialog has written its input back.
     */
    fun createVariable(): TFVariable {
        val name = nameProp.get()
        // With a null typeExpr the variable is added without a type; otherwise the text is parsed
        // with tfExpr.
        val type = typeExpr?.let { tfExpr(it) }
        val sensitive = sensitiveProp.get()
        return tfConfiguration.addVariable(name, type, sensitive)
    }
}
