package com.telsaria.ampsbb.frontend.server

/**
 * The JSON body of a failed request: the error's message.
 */
data class ErrorResponse(val error: String) : AmplicodeResponse
