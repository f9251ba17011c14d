/*
 * The answers from the New Query Method dialog: an optional wrap type plus pageable and sortable
 * flags. Impl is a plain data holder for them.
 */
package com.telsaria.ampsbb.spring.data.query.method.intention

import com.telsaria.ampjpb.ui.toolwindow.palette.RepositoryMethodModel

interface NewQMModel {
    val wrapType: RepositoryMethodModel.WrapType?
    val isPageable : Boolean
    val isSortable : Boolean

    data class Impl(
        override val wrapType: RepositoryMethodModel.WrapType?,
        override val isPageable : Boolean,
        override val isSortable : Boolean,
    ) : NewQMModel
}
