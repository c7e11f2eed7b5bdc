/*
 * Finds a file's owner by running the external ls -l command and parsing the first line of its
 * output, so it depends on an ls command being available to the process.
 */
package com.belvirix.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {
    public static String getFileOwner(File file) throws IOException {
        if (!file.exists()) {
            throw new IOException("File cannot be found");
        }

        // The arguments are passed as an array, so a path containing spaces reaches ls as one
        // argument.
        String[] command = {"ls", "-l", file.getAbsolutePath()};
        String owner = null;

        Process lsProcess = Runtime.getRuntime().exec(command);

        try (BufferedReader reader =
                new BufferedReader(new InputStreamReader(lsProcess.getInputStream()))) {

            String line = reader.readLine();

            // If ls prints nothing, owner stays null and null is returned.
            if (line != null) {
                // The owner is the second whitespace-separated column of "ls -l"
                int startIndex = line.indexOf(" ") + 1;
                int endIndex = line.indexOf(" ", startIndex);

                owner = line.substring(startIndex, endIndex);
            }
        } finally {
            // The ls process is destroyed whether reading succeeds or throws.
            lsProcess.destroy();
        }
        return owner;
    }
}
