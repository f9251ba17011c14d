/*
 * Reports that a requested item was not found, with HTTP 404 status.
 */
package com.telsaria.ampsbb.frontend.server

import io.netty.handler.codec.http.HttpResponseStatus

class RestNotFoundException(message: String): RestException(message, HttpResponseStatus.NOT_FOUND)
