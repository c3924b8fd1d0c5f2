/*
 * Runs code with System.out sent to an in-memory UTF-8 buffer and returns the text it printed.
 */
package ca.jalrorio.test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Captures what the framework prints, with the colour codes taken out.
 */
public final class Console {
    private Console() {}

    public static String capture(Runnable code) {
        PrintStream original = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            code.run();
        } finally {
            // Restoring the stream in finally puts the real one back even when the code throws;
            // the pattern then removes escape sequences made of digits and semicolons that end in
            // m.
            System.setOut(original);
        }
        return buffer.toString(StandardCharsets.UTF_8).replaceAll("\u001B\\[[0-9;]*m", "");
    }
}
