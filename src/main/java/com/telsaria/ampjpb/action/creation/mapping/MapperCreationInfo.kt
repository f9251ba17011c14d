/*
 * Carries the chosen entity bean and DTO class along with the name, root, package and optional
 * parent FQN that NewMapperInfo holds.
 */
package com.telsaria.ampjpb.action.creation.mapping

import com.telsaria.ampjpb.pojo.PojoBean
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiDirectory

class MapperCreationInfo(
        val entity: PojoBean,
        val dto: PsiClass,
        className: String,
        rootDirectory: PsiDirectory,
        packageName: String,
        parentFqn: String? = null
) : NewMapperInfo(className, rootDirectory, packageName, parentFqn)
