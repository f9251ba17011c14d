/*
 * Holds the settings for one CRUD controller generation run, including pagination, optional DTO,
 * filter and proxy service, and the requested methods; the generator reads it and may replace
 * repositoryClass.
 */
package com.telsaria.ampsbb.delegate.crud

import com.telsaria.ampsbb.delegate.model.psi.MappingPsiTypeWrapper
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiClass

class CrudControllerContext(
        val module: Module,
        var repositoryClass: PsiClass,
        val controllerClass: PsiClass,
        var dtoTypeWrapper: MappingPsiTypeWrapper? = null,
        var filterClass: PsiClass? = null,
        var isPagination: Boolean = true,
        var paginationType: PaginationType = PaginationType.PAGE,
        var proxyServiceClass: PsiClass? = null,
        var methods: Array<CrudControllerMethodContext> = arrayOf()
)
