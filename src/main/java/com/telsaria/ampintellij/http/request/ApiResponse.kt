/*
 * Abstracts a received HTTP response so requests can look up headers and consume the body, through
 * a converter, as either a character Reader or a raw InputStream.
 */
package com.telsaria.ampintellij.http.request

import com.intellij.util.ThrowableConvertor
import java.io.IOException
import java.io.InputStream
import java.io.Reader

interface ApiResponse {
  fun findHeader(headerName: String): String?

  @Throws(IOException::class)
  fun <T> readBody(converter: ThrowableConvertor<Reader, T, IOException>): T

  @Throws(IOException::class)
  fun <T> handleBody(converter: ThrowableConvertor<InputStream, T, IOException>): T
}
