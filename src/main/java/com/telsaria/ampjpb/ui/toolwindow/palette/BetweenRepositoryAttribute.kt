/*
 * Creates a repository attribute whose condition is the last BETWEEN keyword, or null if none.
 */
package com.telsaria.ampjpb.ui.toolwindow.palette

import com.telsaria.ampjpb.model.Part

class BetweenRepositoryAttribute(attributeName: String) :
    RepositoryAttribute(attributeName = attributeName, condition = Part.Type.BETWEEN.keywords.lastOrNull())
