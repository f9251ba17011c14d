/*
 * Carries license details as a type string plus optional state, sid, name, company and endDate
 * values.
 */
package com.telsaria.ampsbb.frontend.server

data class LsInfoResponse(val type: String,
                          val state: String?,
                          val sid: String?,
                          val name: String?,
                          val company: String?,
                          val endDate: String?) : AmplicodeResponse {
    companion object {
        /**
         * Reply used when no license is active: type is "NOT_ACTIVATED" and every other field is
         * null.
         */
        fun noLicense(): LsInfoResponse {
            return LsInfoResponse(type = "NOT_ACTIVATED",
                state = null,
                sid = null,
                name = null,
                company = null,
                endDate = null)
        }
    }
}
