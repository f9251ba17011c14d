/*
 * Binds the shared mime-type request-mapping editor to the produces attribute. It reads the
 * current produces list and writes by copying the mapping with a replaced produces list.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller

import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.model.spring.controller.RequestMapping

class ClassRequestMappingProducesItem(model: SpringAnnotationHolderInspectorModel)
    : ClassRequestMappingMimeTypeItem(model) {

    override fun getMimeTypeValue(): List<String>? =
            getRequestMapping()?.produces

    override fun updateValue(requestMapping: RequestMapping, mimeTypeValue: List<String>): RequestMapping =
            requestMapping.copy(produces = mimeTypeValue)

    override fun getName(): String {
        return "Produces"
    }
}
