/*
 * Checks for signs that the device is rooted. isRooted combines three tests with OR: test-keys in
 * the build tags, a Superuser.apk under /system/app, and any output from running "which su".
 * runCommand runs a listed command and returns its output lines, or null when the process cannot
 * be started.
 */
package com.obrito.plugin;

import android.os.Build;

import com.obrito.plugin.utility.SypiLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public abstract class RootDetector {

    public enum RootCheckCommand {
        check_su_binary(new String[]{"/system/xbin/which", "su"});

        public String[] command;

        RootCheckCommand(String[] command) {
            this.command = command;
        }

        /**
         * Returns a new array on each call, with check_su_binary as its only command.
         */
        public static RootCheckCommand[] allCommands() {
            return new RootCheckCommand[] {
                    check_su_binary,
            };
        }
    }

    public static boolean isTestBuild() {
        String tags = Build.TAGS;
        // Build.TAGS can be null, which counts as not a test build.
        return tags != null && tags.contains("test-keys");
    }

    public static boolean hasSuperuserApk() {
        try {
            // exists() is false when the file is absent or cannot be checked, and a thrown
            // exception also counts as absent.
            return new File("/system/app/Superuser.apk").exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasSuBinary() {
        // "which su" prints nothing when su is absent
        ArrayList output = runCommand(RootCheckCommand.check_su_binary);
        // A null result means the command could not be started, which counts as no su.
        return output != null && !output.isEmpty();
    }

    public static boolean isRooted() {
        // Evaluation stops at the first true check, so the command runs only when the first two
        // checks fail.
        return isTestBuild() || hasSuperuserApk() || hasSuBinary();
    }

    /**
     * Reads standard output line by line until the end of the stream; if reading fails, the error
     * is logged and the lines read so far are returned.
     */
    public static ArrayList runCommand(RootCheckCommand command) {
        ArrayList<String> output = new ArrayList();
        BufferedReader reader = null;
        BufferedWriter writer = null;
        Process process;
        try {
            process = Runtime.getRuntime().exec(command.command);
        } catch (Exception e) {
            return null;
        }
        try {
            try {
                // The writer wraps the process's standard input and is only closed, never written
                // to.
                writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    output.add(line);
                }
                return output;
            } catch (Exception e2) {
                SypiLog.logStackTrace(e2);
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e3) {

                    }
                }
                if (reader == null) {
                    return output;
                }
                try {
                    reader.close();
                    return output;
                } catch (IOException e4) {
                    return output;
                }
            }
        } finally {
            // Closes both streams on every exit path, including the normal return.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e5) {

                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e6) {

                }
            }
        }
    }
}
