/*
 * Models an HCL function call: of stores the name, wraps it as an identifier and keeps the varargs
 * as a list.
 */
package com.telsaria.ampintellij.terraform.model.hcl

interface TFHclFunction : TFHclExpression {
  val identifier: TFHclIdentifier?
  val arguments: List<TFHclExpression>

  private class Impl(private val name: String, private val args: List<TFHclExpression>) : TFHclFunction {
    private val myIdentifier: TFHclIdentifier = TFHclIdentifier.of(name)

    override val identifier: TFHclIdentifier
      get() = myIdentifier

    override val arguments: List<TFHclExpression>
      get() = args

    override fun asText(): String {
      // Arguments join with bare commas, so name f with identifiers a and b prints f(a,b).
      return name + "(" + args.map { it.asText() }.joinToString(",") + ")"
    }
  }

  companion object {
    fun of(name: String, vararg args: TFHclExpression): TFHclFunction {
      return Impl(name, args.toList())
    }
  }
}
