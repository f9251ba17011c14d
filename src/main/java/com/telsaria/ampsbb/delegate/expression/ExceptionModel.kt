/*
 * Pairs an exception's fully qualified class name with its argument strings.
 */
package com.telsaria.ampsbb.delegate.expression

class ExceptionModel(val fqn: String, val args: Array<String>)
