/*
 * Mutable record of the settings for creating a new JPA configuration class.
 */
package com.telsaria.ampsbb.facet.jpa.wizard.steps

import com.telsaria.ampsbb.ui.create.clazz.ClassInfo
import com.intellij.psi.PsiDirectory

/**
 * The class info, class name and source root can be null, so callers must check them before use.
 */
data class NewJpaConfigurationModel(
    var jpaClassInfo: ClassInfo?,
    var jpaClassNameFqn: String?,
    var persistentUnitName: String,
    var entityPackageScan: String,
    var repositoryPackageScan: String,
    var sourceRoot: PsiDirectory?,
    var deferDatasourceInitialization: Boolean,
    var showSql: Boolean,
    var formatSql: Boolean,
    var openInView: Boolean
)
