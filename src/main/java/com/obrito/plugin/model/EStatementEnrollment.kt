/*
 * Tracks a statement delivery enrollment, which is the current status key plus the other keys it
 * can switch to, both read from JSON. getEnrollmentTypes turns the keys into
 * StatementDeliveryPreference values and returns them sorted. updateEnrollmentStatus keeps the
 * available list in step when the status changes.
 */
package com.obrito.plugin.model

import com.google.gson.JsonObject
import com.dratara.sdk.utility.JsonTool
import com.obrito.plugin.StatementDeliveryPreference

data class EStatementEnrollment(
    var enrollmentStatus: String? = null,
    var availableEnrollmentTypes: MutableList<String> = ArrayList()
) {
    constructor(jsonObject: JsonObject) : this() {
        // The status comes from the key "enrollment_type". If "available_enrollment_types" is
        // absent, the list stays empty. Each element of that array is read with asString.
        enrollmentStatus = JsonTool.getString(jsonObject, "enrollment_type", null)
        JsonTool.getJsonArray(jsonObject, "available_enrollment_types")?.let { jsonArray ->
            availableEnrollmentTypes = jsonArray.map { it.asString }.toMutableList()
        }
    }

    /**
     * Removes every copy of the new status, then moves the old status to the end as a single copy.
     * Example: old "A", list ["B","C"], new "B" gives ["C","A"]. If new equals old, that key ends
     * up in the list.
     */
    private fun updateAvailableEnrollmentTypes(newEnrollmentStatus: String?, oldEnrollmentStatus: String?) {
        newEnrollmentStatus?.let { newEnrollmentStatus ->
            availableEnrollmentTypes.removeAll { it == newEnrollmentStatus }
        }
        oldEnrollmentStatus?.let { oldEnrollmentStatus ->
            availableEnrollmentTypes.removeAll { it == oldEnrollmentStatus }
            availableEnrollmentTypes.add(oldEnrollmentStatus)
        }
    }

    fun getEnrollmentStatusType() = StatementDeliveryPreference.fromKey(enrollmentStatus)

    /**
     * Keys that fromKey cannot map are dropped. Duplicate keys in the list stay duplicated. The
     * current status is added only if it is not already present, and sort() uses the preference
     * type's natural ordering.
     */
    fun getEnrollmentTypes(): List<StatementDeliveryPreference> {
        val enrollmentTypes = ArrayList<StatementDeliveryPreference>()
        availableEnrollmentTypes.forEach { enrollmentType ->
            val preference = StatementDeliveryPreference.fromKey(enrollmentType)
            preference?.let {
                enrollmentTypes.add(preference)
            }
        }

        /* The current enrollment status may be missing from the available types, so add it here. */
        StatementDeliveryPreference.fromKey(enrollmentStatus)?.takeIf { enrollmentStatus ->
            !enrollmentTypes.contains(enrollmentStatus)
        }?.let { enrollmentStatus ->
            enrollmentTypes.add(enrollmentStatus)
        }

        enrollmentTypes.sort()
        return enrollmentTypes
    }

    fun updateEnrollmentStatus(newEnrollmentStatus: String?) {
        // This call must come first, because the helper needs the old status before the next line
        // overwrites it.
        updateAvailableEnrollmentTypes(newEnrollmentStatus, enrollmentStatus)
        enrollmentStatus = newEnrollmentStatus
    }
}
