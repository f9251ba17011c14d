/*
 * Shows a message in an info-with-icon panel, with URL clicks handled, and sets its foreground to
 * the platform's error color on creation.
 */
package com.telsaria.ampjpb.action.creation.projection

import com.telsaria.ampjpb.ui.component.InfoWithIconPanel
import com.telsaria.ampjpb.ui.component.TextInfoPane
import com.telsaria.ampjpb.ui.component.UrlClickListener
import com.intellij.util.ui.UIUtil

class ErrorLabel(errorMsg: String) : InfoWithIconPanel(TextInfoPane(errorMsg, UrlClickListener())) {

    init {
        foreground = UIUtil.getErrorForeground()
    }
}
