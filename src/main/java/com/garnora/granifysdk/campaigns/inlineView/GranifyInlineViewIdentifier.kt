/*
 * Parses a JSON array of label objects and returns the first page inline view whose label matches
 * any of them. The whole search runs inside state.runSynced, where the page's rate-limited
 * populate step runs before labels are parsed and views scanned. Missing labels, missing views or
 * no match are logged and yield null.
 */
package com.garnora.granifysdk.campaigns.inlineView

import com.garnora.granifysdk.logging.Level
import com.garnora.granifysdk.logging.Logger
import com.garnora.granifysdk.state.State

import org.json.JSONArray

internal class GranifyInlineViewIdentifier {

  private fun logLabels(labels: List<GranifyInlineViewLabel>, inlineViews: List<GranifyInlineView>) {
    // Unlabelled views appear as "null" in the logged list.
    val labelsInGranifyViews = inlineViews.map{ it.label?.toString() }
    val labelsInString = labels.joinToString()

    if (labelsInGranifyViews.isEmpty()) {
      Logger.write("No labels provided in views when searching for label $labelsInString.", Level.WARN)
    } else {
      val listOfLabels = labelsInGranifyViews.joinToString("\n")

      Logger.write("Checking for label $labelsInString in available labels \n$listOfLabels", Level.DEBUG)
    }
  }

  fun labelsFromString(labelString: String?): List<GranifyInlineViewLabel>? {
    val labels = arrayListOf<GranifyInlineViewLabel>()

    labelString?.let {
      // A string that is not a JSON array throws here, outside the per-element try.
      val jsonArray = JSONArray(labelString)

      for(i in 0 until jsonArray.length()) {
        // An element that fails is logged and skipped, and later elements still parse.
        try {
          val deserializer = GranifyInlineViewLabel.GranifyInlineViewLabelDeserializer()
          val jsonObject = jsonArray.getJSONObject(i)
          labels.add(deserializer.toModel(jsonObject))
        } catch (e: Exception) {
          Logger.write("Unable to parse inline view label string: ${e.stackTraceToString()}", Level.ERROR)
        }
      }
    }

    // An empty result becomes null, so having no parseable labels is treated like having no
    // labels.
    return labels.takeIf { labels.isNotEmpty() }
  }

  fun identifyInlineView(state: State, labelsJSONString: String?, hasSpecialCaseAncestorCallback: (GranifyInlineView) -> Unit): GranifyInlineView? {
    return state.runSynced {

      it.page?.rateLimitedPopulateInlineViews(hasSpecialCaseAncestorCallback)

      val labels = labelsFromString(labelsJSONString)
      val inlineViews = it.page?.inlineViews
      var granifyView: GranifyInlineView? = null

      if (labels == null) {
        Logger.write("No GranifyInlineView labels were provided", Level.DEBUG)
      }
      else if (inlineViews == null) {
        Logger.write("No GranifyInlineView views were found", Level.DEBUG)
      }
      else {
        logLabels(labels, inlineViews)
        inlineViews.forEach { iv ->
          run {
            val ivLabel = iv.label
            for (label in labels) {
              // Views form the outer loop, so with views [A, B], B matching the first label and A
              // the second, A is returned.
              if (ivLabel != null && label.matches(ivLabel)) {
                granifyView = iv
                Logger.write("Label selected for inline display:\n$ivLabel", Level.DEBUG)
                return@runSynced granifyView
              }
            }
          }
        }
        Logger.write("No GranifyInlineView was found matching the provided label", Level.DEBUG)
      }

      granifyView
    }
  }
}
