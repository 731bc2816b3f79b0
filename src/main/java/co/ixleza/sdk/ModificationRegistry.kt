/*
 * Keeps a set of event modifications and applies them to event records. applyModifications walks
 * the set, tests each entry against the incoming event with matches, and then either drops the
 * event or passes it through applyModification. Attribute replacements go through replaceOrRename,
 * which edits a fresh map by overwriting a value or moving it to a new key. A replacement that
 * throws leaves the event as it was.
 */
package co.ixleza.sdk

class ModificationRegistry
    : VerifiedSetListener {

    // This is a LinkedHashSet, so modifications are walked in insertion order, and an entry equal
    // to one already present is stored once.
    override val modifications : MutableSet<EventModification> = mutableSetOf()

    override fun replaceValue(
        attributes: HashMap<String, String>,
        targetKey: String,
        newValue: String)
            : HashMap<String, String> {
        // getValue throws NoSuchElementException when targetKey is absent, so this only succeeds
        // for keys already in the map.
        attributes[targetKey] = attributes.getValue(targetKey)
        attributes[targetKey] = newValue
        return attributes
    }

    // Overwrites the value when targetData holds one, and otherwise calls renameKey with
    // replaceData as the new key.
    override fun replaceOrRename(
        attributes: HashMap<String, String>,
        targetData: String,
        replaceData: String)
            : HashMap<String, String> =
         if (attributes[targetData] != null)
            replaceValue(attributes, targetData, replaceData)
        else
            renameKey(attributes, targetData, replaceData)

    override fun renameKey(
        attributes: HashMap<String, String>,
        targetKey: String,
        newKey: String)
            : HashMap<String, String> {
        // The put runs before the remove, so if newKey equals targetKey the remove deletes the
        // entry: renaming "a" to "a" leaves no "a".
        attributes[newKey] = attributes.getValue(targetKey)
        attributes.remove(targetKey)
        return attributes
    }


    // The name test passes when ensureEventType() is true or the names are equal. The value test
    // passes when the value equals target, when matchAny() holds, or when the field is ATTRIBUTES.
    fun matches(
        event: EventRecord,
        eventModification: EventModification)
            : Boolean {
        val value = event.getAttribute(eventModification.targetField)
        return (eventModification.ensureEventType()
                || event.name == eventModification.eventType?.name)
                && ((value == eventModification.target || eventModification.matchAny())
                || eventModification.targetField == EventField.ATTRIBUTES)

    }


    @Suppress("UNCHECKED_CAST")
    override fun applyModification(
        event: EventRecord,
        eventModification: EventModification)
            : EventRecord {
        return event.let { record ->
            if (eventModification.replacement == null) {
                return@let record
            }
            // Numeric fields parse this text with toLong: "42" sets 42, while "abc" throws and the
            // catch returns the unchanged record.
            val replacementValue = eventModification.replacement.toString()
            try {
                when (eventModification.replacementField) {
                    EventField.SEQUENCE_ID ->
                        record.copy().apply { sequenceId = replacementValue.toLong() }
                    EventField.PAGE_VIEW_ID ->
                        record.copy().apply { pageViewId = replacementValue.toLong() }
                    EventField.TEXT_VALUE ->
                        record.copy().apply { textValue = replacementValue }
                    EventField.VISIT_ID ->
                        record.copy().apply { visitId = replacementValue.toLong() }
                    EventField.NAME ->
                        record.copy().apply { name = replacementValue }
                    EventField.ATTRIBUTES -> record.copy().apply {
                        // Edits go into a new map copied from record.attributes, so
                        // replaceOrRename never mutates the incoming record's map. A null map
                        // starts empty.
                        val attributes = hashMapOf<String, String>()
                        record.attributes?.let { attributes.putAll(it) }
                        this.attributes = replaceOrRename(
                            attributes,
                            eventModification.target.toString(),
                            eventModification.replacement.toString())
                    }
                    else -> record
                }
            } catch (ex: Exception) {
                // Keep the original event if the replacement can't be applied
                record
            }
        }
    }

    // A matching remove returns null at once and skips later modifications. Each replace is
    // applied to the result of the earlier replaces, so all matching replaces take effect.
    override fun applyModifications(event: EventRecord)
            : EventRecord? {
        var changes = event
        modifications.forEach { modification ->

            if(modification.eventType == null) modification.ensureEventType()

            // The matches check uses the original event rather than changes, so an earlier replace
            // cannot change whether a later modification matches.
            if(matches(event, modification)) {
                when (modification.action) {
                    EventModificationCall.remove -> return null
                    EventModificationCall.replace ->
                        changes = applyModification(changes, modification)
                }
            }
        }
        return changes
    }

    override fun addModifications(eventModifications: Set<EventModification>) {
        modifications.addAll(eventModifications)
    }
}
