package com.telsaria.ampintellij.terraform.model.hcl

interface TFHclString : TFHclLiteral<String> {
  private class Impl(value: String) : TFHclLiteral.Base<String>(value), TFHclString {
    override fun asText(): String {
      // The value is wrapped as is; embedded quotes or backslashes are not escaped.
      return "\"" + value + "\""
    }
  }

  companion object {
    fun of(value: String): TFHclString {
      return Impl(value)
    }
  }
}
