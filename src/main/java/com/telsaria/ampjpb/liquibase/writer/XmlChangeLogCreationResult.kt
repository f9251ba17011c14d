/*
 * Mutable result holder pairing a written XML changelog file with optional include information.
 */
package com.telsaria.ampjpb.liquibase.writer

import com.telsaria.ampjpb.ui.liquibase.IncludeInfo
import com.intellij.psi.xml.XmlFile

class XmlChangeLogCreationResult(
    override var file: XmlFile? = null,
    override var includeInfo: IncludeInfo? = null
) : ChangeLogCreationResult<XmlFile>
