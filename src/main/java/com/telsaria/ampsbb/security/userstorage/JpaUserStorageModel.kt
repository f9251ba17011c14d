/*
 * Holds a JPA user store's untyped user and authority class info, PSI source directory and
 * package.
 */
package com.telsaria.ampsbb.security.userstorage

import com.intellij.psi.PsiDirectory

class JpaUserStorageModel(
        var userClassInfo: Any? = null,
        var authorityClassInfo: Any? = null,
        var sourceRoots: PsiDirectory? = null,
        var storagePackage: String = ""
) : UserStorageModel()
