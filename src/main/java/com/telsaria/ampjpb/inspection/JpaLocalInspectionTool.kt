package com.telsaria.ampjpb.inspection

import com.intellij.codeInspection.LocalInspectionTool

/**
 * Base of the plug-in's JPA inspections: they check a whole file through checkFile.
 */
abstract class JpaLocalInspectionTool : LocalInspectionTool()
