/*
 * Holds the YAML changelog file and include info from one write; both are mutable and start as
 * null.
 */
package com.telsaria.ampjpb.yaml

import com.telsaria.ampjpb.liquibase.writer.ChangeLogCreationResult
import com.telsaria.ampjpb.ui.liquibase.IncludeInfo
import org.jetbrains.yaml.psi.YAMLFile

class YamlChangeLogCreationResult(
        override var file: YAMLFile? = null,
        override var includeInfo: IncludeInfo? = null
) : ChangeLogCreationResult<YAMLFile>
