/*
 * Offers Spring Data's Pageable as a controller parameter named pageable under the data
 * presentation, with inherited reading, writing and presence checks.
 */
package com.telsaria.ampsbb.model.spring.controller.param

import com.telsaria.ampsbb.msg.SpringBundle
import com.intellij.openapi.project.Project

class PageableParameterProvider(project: Project) :
    ClassParameterProvider(
        project,
        DataParamPresentation(
            "Pagination",
            SpringBundle.message("spring.controller.request.param.help.pagination"),
        ),
        ClassParamDescriptor.Simple(
            "org.springframework.data.domain.Pageable",
            "pageable"
        )
    )
