/*
 * Reports a missing request parameter with HTTP 400 status.
 */
package com.telsaria.ampsbb.frontend.server

import io.netty.handler.codec.http.HttpResponseStatus

class RestBadRequestException(message: String): RestException(message, HttpResponseStatus.BAD_REQUEST)
