/*
 * Builds the statement choice title by appending the header title to it, with each "2. " in the
 * header title replaced by a space.
 */
package com.obrito.plugin

internal class StatementChoiceFormatter {

    fun formatTitle(styleService: ConfigManager2): String {
        val newStyle = styleService.getContent("apply", "options", "statementChoiceTitle").value
        val dateStyle = styleService.getContent("apply", "options", "headerTitle").value
        val date = dateStyle.replace("2. ", " ")
        return newStyle + date
    }
}
