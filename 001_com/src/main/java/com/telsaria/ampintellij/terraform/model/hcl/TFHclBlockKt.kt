@file:JvmName("TFHclBlockKt")

package com.telsaria.ampintellij.terraform.model.hcl

/**
 * For example, identifiers ["resource", "aws_s3_bucket", "b"] give "resource.aws_s3_bucket.b".
 */
fun TFHclBlock.fullName() = identifiers.joinToString(".")

fun TFHclBlock.getAttributeText(name: String): String? = getAttribute(name)?.asText()

fun TFHclBlock.getObjectAttribute(name: String): TFHclObject? = getAttribute(name) as? TFHclObject

fun TFHclBlock.getStringAttribute(name: String): String? = (getAttribute(name) as? TFHclString)?.value

/**
 * Matches the whole identifier list exactly, so getBlocks("resource") does not match ["resource",
 * "x"].
 */
fun TFHclBlock.getBlocks(vararg name: String): List<TFHclBlock> =
    blocks.filter { it.identifiers == name.toList() }
