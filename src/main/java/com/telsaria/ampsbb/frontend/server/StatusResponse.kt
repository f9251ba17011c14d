/*
 * Response holding a status string, which defaults to UP.
 */
package com.telsaria.ampsbb.frontend.server

data class StatusResponse(val status: String = "UP") : AmplicodeResponse
