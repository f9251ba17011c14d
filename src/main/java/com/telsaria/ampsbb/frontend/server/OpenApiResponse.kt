/*
 * Response holding both paths, with field names spelled like the JSON keys that OpenApiRequest
 * reads.
 */
package com.telsaria.ampsbb.frontend.server

data class OpenApiResponse(val frontend_path: String, val openapi_file_path: String) : AmplicodeResponse
