/*
 * Feeds the consumes media types of a class-level request mapping into the comma-separated editing
 * of its base class, reading and replacing the mapping's consumes list.
 */
package com.telsaria.ampsbb.inspector.impl.bean.controller

import com.telsaria.ampsbb.inspector.impl.bean.SpringAnnotationHolderInspectorModel
import com.telsaria.ampsbb.model.spring.controller.RequestMapping

class ClassRequestMappingConsumesItem(model: SpringAnnotationHolderInspectorModel) : ClassRequestMappingMimeTypeItem(model) {
    override fun getMimeTypeValue(): List<String>? {
        val requestMapping = getRequestMapping()
        return requestMapping?.consumes
    }

    /**
     * The copy replaces only consumes and keeps every other attribute.
     */
    override fun updateValue(requestMapping: RequestMapping, mimeTypeValue: List<String>): RequestMapping {
        return requestMapping.copy(consumes = mimeTypeValue)
    }

    override fun getName(): String {
        return "Consumes"
    }
}
