/*
 * Helpers shared by the tests. startServers runs DsServers' main in this JVM, and registry writes
 * target/registry.txt as stubs/registry.txt plus extra rows. window, find and press locate Swing
 * windows and components by text and press buttons. window polls for a shown window whose texts
 * contain the search text. find walks the component tree depth-first, and press only queues the
 * click, so callers poll for its effect themselves.
 */
package com.lanvebex.manageddsls_checker;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helper: reaches the stand-ins of stubs/ as stubs/run.sh does, and presses the buttons of the windows shown
 */
final class StandIns {

    /**
     * A relative path, resolved against the working directory in the same way as the stubs/ paths.
     */
    static final Path TARGET = Path.of("target");

    private StandIns() {
    }

    /** DsServers in-process, with the default or another geoip table */
    static void startServers(String... geoip) throws Exception {
        // DsServers is in the default package, so it is reached by name through reflection. The
        // cast to Object passes geoip as the one String[] argument instead of spreading it as
        // varargs; with no arguments, main reads stubs/geoip.csv.
        Class.forName("DsServers").getMethod("main", String[].class).invoke(null, (Object) geoip);
    }

    /** The registry the reg stand-in reads (STANDIN_REGISTRY): stubs/registry.txt, plus rows */
    static void registry(String... rows) throws Exception {
        // Copied into a new list before the rows are appended. With no rows the output file equals
        // the input file.
        List<String> lines = new ArrayList<>(Files.readAllLines(Path.of("stubs/registry.txt")));
        lines.addAll(List.of(rows));
        // Files.write replaces any earlier file, so rows added by a previous call are dropped.
        Files.write(TARGET.resolve("registry.txt"), lines);
    }

    static String read(Path file) throws Exception {
        return Files.readString(file);
    }

    /** Waits for a shown window holding the text, and returns it */
    static Window window(String text) throws Exception {
        // 300 rounds of 50 ms give about 15 seconds before the AssertionError.
        for (int i = 0; i < 300; i++) {
            for (Window window : Window.getWindows()) {
                List<String> texts = texts(window);
                // A frame title is not the text of any component, so it is added separately.
                // Titles of windows that are not Frames, such as dialogs, are not searched.
                if (window instanceof Frame) {
                    texts.add(((Frame) window).getTitle());
                }
                // Only showing windows count. Null texts, for example from a button without text,
                // are skipped.
                if (window.isShowing() && texts.stream().anyMatch(t -> t != null && t.contains(text))) {
                    return window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No window shows \"" + text + "\"");
    }

    /** Presses the button of that label in the window, without waiting for what it opens */
    static void press(Window window, String label) {
        // The label must match exactly, including case. orElseThrow raises NoSuchElementException
        // when no button has that label.
        AbstractButton button = find(window, AbstractButton.class, b -> label.equals(b.getText())).orElseThrow();
        // doClick runs later on the event dispatch thread, so press returns at once even when the
        // click opens a modal dialog.
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * A component is tested before its children, and the first match in getComponents order wins.
     * The container itself is never tested.
     */
    static <T extends Component> Optional<T> find(Container container, Class<T> type, java.util.function.Predicate<T> test) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && test.test(type.cast(component))) {
                return Optional.of(type.cast(component));
            }
            if (component instanceof Container) {
                Optional<T> found = find((Container) component, type, test);
                if (found.isPresent()) {
                    return found;
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Recurses into every container, buttons included. A JOptionPane message goes through
     * String.valueOf, so a non-string message contributes its toString.
     */
    private static List<String> texts(Container container) {
        List<String> texts = new ArrayList<>();
        for (Component component : container.getComponents()) {
            if (component instanceof AbstractButton) {
                texts.add(((AbstractButton) component).getText());
            } else if (component instanceof JLabel) {
                texts.add(((JLabel) component).getText());
            } else if (component instanceof JTextComponent) {
                texts.add(((JTextComponent) component).getText());
            } else if (component instanceof JOptionPane) {
                texts.add(String.valueOf(((JOptionPane) component).getMessage()));
            }
            if (component instanceof Container) {
                texts.addAll(texts((Container) component));
            }
        }
        return texts;
    }
}
