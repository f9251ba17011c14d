/*
 * Choices for handling deserialization failures, named in lower camel case.
 */
package com.telsaria.ampsbb.cloud.streams

enum class DeserializationExceptionHandler {
    logAndContinue, logAndFail, sendToDlq, skipAndContinue
}
