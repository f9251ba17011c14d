/*
 * Models HCL expressions that point at an input variable or a resource field, each rendering its
 * text through asText. Variable uses the variable's ref, and Resource delegates to getFieldRef, so
 * resource ref aws_s3.a with field arn renders aws_s3.a.arn.
 */
package com.telsaria.ampintellij.terraform.model

import com.telsaria.ampintellij.terraform.model.hcl.TFHclExpression

/**
 * References to resource fields and input variables.
 */
sealed interface TFHclReference: TFHclExpression {
    class Variable(val variable: TFVariable): TFHclReference {
        override fun asText(): String {
            return variable.ref
        }
    }

    class Resource(val resource: TFResource, val fieldName: String): TFHclReference {
        override fun asText(): String {
            return resource.getFieldRef(fieldName)
        }
    }

    companion object {
        fun of(variable: TFVariable): Variable {
            return Variable(variable)
        }

        fun of(resource: TFResource, fieldName: String): Resource {
            return Resource(resource, fieldName)
        }
    }
}
