/*
 * Stand-in for the host platform itself: the program's start. Reads a plain script and carries out
 * each line the way a user works the real screens, printing what the screen would show.
 *
 * Script: one command a line; '#' at the start of a line is a comment. A line is VERB ARG ARG ...;
 * arguments are split at white space, "double quotes" keep spaces, and an argument that starts with
 * '{' or '[' runs to the end of the line (JSON). The verbs are registered by the command classes
 * listed in COMMAND_CLASSES, each with a static register(Launcher) method; "help" lists them.
 */
package kd.bos.host;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Launcher {

    /** A script verb. */
    public interface Command {
        void run(Launcher launcher, List<String> args) throws Exception;
    }

    /** Command classes that add verbs; those not on the classpath are passed over. */
    private static final String[] COMMAND_CLASSES = {
        "kd.bos.host.DataCommands",
        "kd.bos.host.OperationCommands",
        "kd.bos.host.FormCommands",
        "kd.bos.host.ReportCommands",
        "kd.bos.host.ServiceCommands",
    };

    private final Map<String, Command> commands = new TreeMap<>();
    private final Map<String, String> usages = new TreeMap<>();
    private PrintStream out;
    private Path baseDir = Paths.get(".");
    private int errors;

    public Launcher(PrintStream out) {
        this.out = out;
        register("help", "help                      list the verbs", (l, a) -> usages.values().forEach(out::println));
        for (String name : COMMAND_CLASSES) {
            try {
                Class.forName(name).getMethod("register", Launcher.class).invoke(null, this);
            } catch (ClassNotFoundException e) {
                // that area is not in the build yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot register " + name, e);
            }
        }
    }

    public void register(String verb, String usage, Command command) {
        commands.put(verb, command);
        usages.put(verb, usage);
    }

    public PrintStream out() {
        return out;
    }

    /** A path named in the script, relative to the script's folder. */
    public Path resolve(String path) {
        return baseDir.resolve(path);
    }

    public int errors() {
        return errors;
    }

    public void runScript(Path script) throws IOException {
        Path parent = script.toAbsolutePath().getParent();
        baseDir = parent == null ? Paths.get(".") : parent;
        List<String> lines = Files.readAllLines(script, StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            runLine(lines.get(i), script.getFileName() + ":" + (i + 1));
        }
    }

    /** Carries out one script line; an error is printed and counted, and the script goes on. */
    public void runLine(String line, String where) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return;
        }
        List<String> tokens = split(trimmed);
        String verb = tokens.remove(0);
        out.println("> " + trimmed);
        Command command = commands.get(verb);
        try {
            if (command == null) {
                throw new IllegalArgumentException("unknown verb '" + verb + "' (try: help)");
            }
            command.run(this, tokens);
        } catch (Exception e) {
            errors++;
            Throwable cause = e;
            while (cause.getCause() != null && cause != cause.getCause()
                    && cause instanceof java.lang.reflect.InvocationTargetException) {
                cause = cause.getCause();
            }
            out.println("  ERROR (" + where + "): " + cause);
            if (Boolean.getBoolean("kd.host.trace")) {
                cause.printStackTrace(out);
            }
        }
    }

    static List<String> split(String line) {
        List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '{' || c == '[') {
                tokens.add(line.substring(i).trim());
                break;
            } else if (c == '"') {
                int end = line.indexOf('"', i + 1);
                end = end < 0 ? line.length() : end;
                tokens.add(line.substring(i + 1, end));
                i = end + 1;
            } else {
                int end = i;
                while (end < line.length() && !Character.isWhitespace(line.charAt(end))) {
                    end++;
                }
                tokens.add(line.substring(i, end));
                i = end;
            }
        }
        return tokens;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: Launcher SCRIPT");
            System.exit(2);
        }
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        Launcher launcher = new Launcher(out);
        launcher.runScript(Paths.get(args[0]));
        System.exit(launcher.errors() == 0 ? 0 : 1);
    }
}
