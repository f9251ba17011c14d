/*
 * One completion suggestion: text shown, text inserted at an offset, optional caret position and
 * its kind.
 */
package com.telsaria.ampsbb.dbeaver.completion.model

class CompletionProposal(
        val displayText: String,
        val replacementString: String,
        val replacementOffset: Int,
        val cursorPosition: Int?,
        val proposalType: ProposalType
)
