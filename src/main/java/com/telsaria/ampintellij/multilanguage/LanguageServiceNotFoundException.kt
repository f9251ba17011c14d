/*
 * Exception type with no message or cause, carrying nothing beyond its class.
 */
package com.telsaria.ampintellij.multilanguage

class LanguageServiceNotFoundException : Exception()
