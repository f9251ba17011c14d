package com.telsaria.ampsbb.facet.security.configurer

import com.telsaria.ampsbb.facet.security.dialog.requests.AuthorizeRequestsModel

class AuthorizeRequestsCodeBuilder {

    /**
     * Joins the model's segments with a leading dot each, and each MATCHING segment starts a new
     * line, so a matcher m then permission p gives a newline then .m.p. No segments give an empty
     * string.
     */
    fun build(authorizeRequestsModel: AuthorizeRequestsModel, isBoot3: Boolean): String {
        val builder = StringBuilder()
        for (s in authorizeRequestsModel.buildSegments(isBoot3)) {
            if (s.type === AuthBuilderSegmentType.MATCHING) builder.append("\n")
            builder.append(s.textWithDot())
        }
        return builder.toString()
    }

}
