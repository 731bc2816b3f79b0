/*
 * Describes a navigation request as a fixed array of operations, each pairing an op code with a
 * target section and, for some codes, a view factory or a tag. OperationListBuilder checks the
 * arguments each op code needs as operations are appended. build copies them into an
 * OperationList, and execute passes that list to the host's navigation manager. Both toString
 * methods produce a multi-line debug dump.
 */
package com.obrito.plugin;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public final class OperationList {

    /**
     * One navigation step. Only opCode is required; the other fields stay null for codes that do
     * not use them.
     */
    public final static class Operation {
        public final OpCode opCode;
        public final NavigationTarget section;
        public final ViewFactory2 viewControl;
        public final String tag;

        public Operation(OpCode opCode, NavigationTarget section, ViewFactory2 viewControl, String tag) {
            if (opCode == null) {
                throw new IllegalArgumentException("OpCode can not be null");
            }
            this.opCode = opCode;
            this.section = section;
            this.viewControl = viewControl;
            this.tag = tag;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // The formatter writes into builder, so the newline appended below lands after all
            // formatted fields. Locale.US keeps the output the same whatever the device locale is.
            Formatter formatter = new Formatter(builder, Locale.US);

            formatter.format("Op: %s", opCode.name());
            if (section != null) {
                formatter.format(" Section: %s", NavigationTarget.class.getSimpleName());
            }
            if (viewControl != null) {
                formatter.format(" ViewControl: %s", viewControl.getClass().getSimpleName());
            }
            if (tag != null) {
                formatter.format(" Tag: %s", tag);
            }
            // The trailing newline puts each operation on its own line in OperationList.toString.
            builder.append("\n");

            return builder.toString();
        }
    }

    /**
     * Each add method returns this so calls can be chained. Every add requires a section; the
     * view-pushing codes also require a view factory, and POP_TO_TAG requires a tag.
     */
    public final static class OperationListBuilder {
        public final List<Operation> operations = new ArrayList<>();

        public OperationListBuilder addBack(NavigationTarget section) {
            if (section == null) {
                throw new IllegalArgumentException("ViewSection can not be null");
            }
            operations.add(new Operation(OpCode.BACK, section, null, null));
            return this;
        }

        public OperationListBuilder addToViewControl(NavigationTarget section, ViewFactory2 controlToPush) {
            if (section == null) {
                throw new IllegalArgumentException("ViewSection can not be null");
            }
            if (controlToPush == null) {
                throw new IllegalArgumentException("ViewControl can not be null");
            }
            operations.add(new Operation(OpCode.TO_VIEW_CONTROL, section, controlToPush, null));
            return this;
        }

        public OperationListBuilder addPopToRoot(NavigationTarget section) {
            if (section == null) {
                throw new IllegalArgumentException("ViewSection can not be null");
            }
            operations.add(new Operation(OpCode.POP_TO_ROOT, section, null, null));
            return this;
        }

        public OperationListBuilder addToSection(NavigationTarget section) {
            if (section == null) {
                throw new IllegalArgumentException("ViewSection can not be null");
            }
            operations.add(new Operation(OpCode.TO_SECTION, section, null, null));
            return this;
        }

        public OperationListBuilder addPopToTag(NavigationTarget section, String tag) {
            if (section == null) {
                throw new IllegalArgumentException("ViewSection can not be null");
            }
            // TextUtils.isEmpty rejects both null and "", so every POP_TO_TAG operation built here
            // carries a non-empty tag.
            if (TextUtils.isEmpty(tag)) {
                throw new IllegalArgumentException("Tag can not be empty");
            }
            operations.add(new Operation(OpCode.POP_TO_TAG, section, null, tag));
            return this;
        }

        public OperationListBuilder addPopAll(NavigationTarget section) {
            if (section == null) {
                throw new IllegalArgumentException("ViewSection can not be null");
            }
            operations.add(new Operation(OpCode.POP_ALL, section, null, null));
            return this;
        }

        public OperationListBuilder addPopAllThenViewControl(NavigationTarget section, ViewFactory2 controlToPush) {
            if (section == null) {
                throw new IllegalArgumentException("ViewSection can not be null");
            }
            if (controlToPush == null) {
                throw new IllegalArgumentException("ViewControl can not be null");
            }
            operations.add(new Operation(OpCode.POP_ALL_THEN_VC, section, controlToPush, null));
            return this;
        }

        /**
         * Builds a fresh list on each call, so the builder can keep collecting operations and be
         * executed again.
         */
        public void execute(PlugInCore host) {
            host.getNavigationManager().execute(build());
        }

        public OperationList build() {
            // toArray takes a snapshot. For example, three adds followed by build give a
            // three-element array, and a fourth add does not change it.
            return new OperationList(this.operations.toArray(new Operation[0]));
        }
    }

    public enum OpCode {
        BACK,
        TO_VIEW_CONTROL,
        TO_SECTION,
        POP_TO_TAG,
        POP_TO_ROOT,
        POP_ALL_THEN_VC,
        POP_ALL,;

        /**
         * Like allEventTypes, a hand-written array in declaration order, returned new on each
         * call.
         */
        public static OpCode[] allOpCodes() {
            return new OpCode[] {BACK, TO_VIEW_CONTROL, TO_SECTION, POP_TO_TAG, POP_TO_ROOT, POP_ALL_THEN_VC, POP_ALL, };
        }
    }

    public final Operation[] operations;

    public OperationList(Operation[] operations) {
        this.operations = operations;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // try-with-resources closes the formatter, and builder can still be read after the block.
        try (Formatter formatter = new Formatter(builder, Locale.US)) {

            builder.append("Begin Operation List").append("\n");
            if (operations != null) {
                // The index shown is the array position, so a null entry is skipped but leaves a
                // gap in the numbering. For example, a null in slot 1 prints [0] and [2].
                for (int i = 0, n = operations.length; i < n; i++) {
                    Operation op = operations[i];
                    if (op != null) {
                        formatter.format("[%d] %s", i, op.toString());
                    }
                }
            }
            builder.append("End Operation List").append("\n..");
        }
        return builder.toString();
    }
}
