package com.telsaria.ampintellij.terraform.model.hcl

interface TFHclString : TFHclLiteral<String> {
  private class Impl(value: String) : TFHclLiteral.Base<String>(value), TFHclString {
    override fun asText(): String {
      // The value is wrapped in quotes; embedded quotes and backslashes are escaped.
      return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
    }
  }

  companion object {
    fun of(value: String): TFHclString {
      return Impl(value)
    }
  }
}
