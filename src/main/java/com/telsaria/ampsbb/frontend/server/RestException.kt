/*
 * Base of REST errors, each carrying the HTTP status to answer with.
 */
package com.telsaria.ampsbb.frontend.server

import io.netty.handler.codec.http.HttpResponseStatus

sealed class RestException(message: String, val httpStatus: HttpResponseStatus): Exception(message)
