/*
 * Each test starts a fresh server process in a temporary folder, feeds it a script of actions on
 * standard input and checks the printed transcript or the YAML left under plugins/SaveCMD. run
 * hands over the whole script and returns only once the process has ended, so every dataOf call
 * reads files after the plug-in is disabled. Only the reload test talks to a running server line
 * by line.
 */
package vb.$savecmd;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The commands, clicks and data of the plug-in, played on the stand-in server in stubs/, which loads PluginMain from target/classes as a server would
class PluginMainTest {
    /**
     * A new empty folder for each test method; two runs inside one test share it.
     */
    @TempDir
    Path dir;

    private Process start() throws Exception {
        String server = Path.of(Server.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // target/classes is made absolute because the process works in dir, where plugins/ is also
        // resolved; only stdout is read back.
        return new ProcessBuilder(java, "-jar", server, Path.of("target/classes").toAbsolutePath().toString())
                .directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
    }

    // What the server prints for these lines, from start to stop
    private String run(String... lines) throws Exception {
        Process server = start();
        // Closing input after the whole script ends the server's loop as a stop line would;
        // readAllBytes then waits for the process to close its output.
        server.getOutputStream().write((String.join("\n", lines) + "\n").getBytes(UTF_8));
        server.getOutputStream().close();
        return new String(server.getInputStream().readAllBytes(), UTF_8);
    }

    private Path file(String name) {
        return dir.resolve("plugins/SaveCMD/" + name);
    }

    private String dataOf(String player) throws Exception {
        // Named by the offline-mode UUID of the name, the one the server's Player reports.
        return Files.readString(file(Server.uuidOf(player) + ".yml"));
    }

    // The default config.yml with one change, in place before the start
    private void config(String from, String to) throws Exception {
        // file("") is the plug-in folder, made so config.yml is in place before the first start.
        Files.createDirectories(file(""));
        Files.writeString(file("config.yml"), Files.readString(Path.of("target/classes/config.yml")).replace(from, to));
    }

    @Test
    void joinGivesPrivateTypeAndEmptyHistory() throws Exception {
        run("join Steve");
        assertTrue(dataOf("Steve").contains("type: private\n  history: []"));
    }

    @Test
    void addSavesTrimsHistoryAndRefusesTakenOrOutOfRangeSlots() throws Exception {
        // History is capped at 2: Steve saves slots 1, 2 and 3, so history keeps only weather
        // clear and say hi while all three slots stay; refused adds count for nothing.
        config("history: 10", "history: 2");
        String out = run("join Steve sc.player", "join Alex", "Steve /sc add 1 time set day", "Steve /sc add 1 say \"night\"", "Steve /sc add 54 say hi",
                "wait 40", "Steve /savecmd add 2 weather clear", "Steve /savecmd add 2 weather rain", "Alex /sc add 1 say hi", "wait 40", "Steve /sc add 3 say hi");
        assertTrue(out.contains("> Steve /sc add 1 time set day\n[Steve] §aCommand saved!\n"));
        // The prompt suggests the same command as /sc replace, quotes kept.
        assertTrue(out.contains("[Steve] §cIts not empty\n[Steve] Do you like to replace it?\n[Steve] [✔] or [❌] <suggest_command /sc replace 1 say \"night\">\n"));
        assertTrue(out.contains("> Steve /sc add 54 say hi\n[Steve] §cThe slot must be from 0 to 53\n"));
        assertTrue(out.contains("<suggest_command /sc replace 2 weather rain>"));
        assertTrue(out.contains("> Alex /sc add 1 say hi\n[Alex] §aCommand saved!\n"));
        // Slot keys are strings, so SnakeYAML quotes them; they follow history since the ordered
        // map keeps keys where they were first set.
        assertTrue(dataOf("Steve").contains("history:\n  - weather clear\n  - say hi\n  '1': time set day\n  '2': weather clear\n  '3': say hi\n"));
    }

    @Test
    void replaceOverwritesASlot() throws Exception {
        // replace also fills empty slots, here for players with no permission.
        String out = run("join Steve", "Steve /sc add 1 time set day", "Steve /sc replace 1 time set night", "wait 40", "Steve /savecmd replace 2 weather clear", "join Alex", "Alex /sc replace 1 say hi");
        assertTrue(out.contains("> Steve /sc replace 1 time set night\n[Steve] §aCommand saved!\n"));
        assertTrue(dataOf("Steve").contains("'1': time set night\n  '2': weather clear\n"));
        assertTrue(out.contains("> Alex /sc replace 1 say hi\n[Alex] §aCommand saved!\n"));
    }

    @Test
    void removeEmptiesASlot() throws Exception {
        String out = run("join Steve sc.player", "Steve /sc add 1 time set day", "Steve /sc remove 1", "Steve /sc");
        assertTrue(out.contains("> Steve /sc remove 1\n[Steve] §cCommand removed!\n"));
        assertTrue(out.contains("[Steve]   1: GRAY_STAINED_GLASS_PANE \"§7Slot 1\" [§8/sc add 1 <command>]\n"));
    }

    @Test
    void scOpensTheGuiThatThePermissionsAllow() throws Exception {
        // sc.slot54, sc.slot27 and sc.slot9 give 54, 27 and 9 slots, sc.player alone 9, and E,
        // with none, gets nothing printed.
        String out = run("join A sc.slot54", "join B sc.slot27", "join C sc.slot9", "join D sc.player", "join E",
                "A /sc add 1 time set day", "A /sc", "B /sc", "C /sc", "D /sc", "E /sc");
        assertTrue(out.contains("[A] opens \"§6SaveCMD\" (54 slots)\n[A]   0: GRAY_STAINED_GLASS_PANE \"§7Slot 0\" [§8/sc add 0 <command>]\n"
                + "[A]   1: PAPER \"§aCommand 1\" [§7/time set day, §eLeft click to run, right click to load]\n"));
        assertTrue(out.contains("[B] opens \"§6SaveCMD\" (27 slots)\n"));
        assertTrue(out.contains("[C] opens \"§6SaveCMD\" (9 slots)\n"));
        assertTrue(out.contains("[D] opens \"§6SaveCMD\" (9 slots)\n"));
        assertTrue(out.endsWith("> E /sc\n[Server] Disabling SaveCMD\n"));

        // With AIR as the empty-slot item, empty slots are left out; A's slot 1 survives from the
        // first run since both runs share dir.
        config("item: GRAY_STAINED_GLASS_PANE", "item: AIR");
        out = run("join A sc.player", "A /sc");
        assertTrue(out.contains("[A] opens \"§6SaveCMD\" (9 slots)\n[A]   1: PAPER \"§aCommand 1\""));
        assertFalse(out.contains("[A]   0:"));
    }

    @Test
    void leftClickRunsAndRightClickLoadsAndItemsStay() throws Exception {
        String out = run("join Steve sc.slot27", "Steve /sc add 1 time set day", "Steve /sc", "Steve click 0 left", "Steve click 1 left",
                "join Alex sc.player", "Alex /sc add 1 say \"hi\"", "Alex /sc", "Alex click 1 right");
        // A left click runs the command as the player, closes the GUI and logs it to the console.
        assertTrue(out.contains("> Steve click 1 left\n[Steve] runs /time set day\n[Steve] closes the inventory\n[CONSOLE] §2[Savecmd]§r Steve >> /time set day\n"));
        assertTrue(out.contains("> Alex click 1 right\n[Alex] Click here to load command [✔] <suggest_command /say \"hi\">\n[Alex] closes the inventory\n"));
        // The server prints takes for any uncancelled click on an item, so none means each click
        // here was cancelled.
        assertFalse(out.contains("takes"));

        config("log: true", "log: false");
        // Slot 1 is kept from the first run; with log off its click must print no console line.
        assertFalse(run("join Steve sc.slot27", "Steve /sc", "Steve click 1 left").contains("[CONSOLE]"));
    }

    @Test
    void setChangesTheGuiType() throws Exception {
        String out = run("join Steve", "Steve /sc set public");
        assertTrue(out.contains("[Steve] §cYour GUI is now public\n"));
        assertTrue(dataOf("Steve").contains("type: public"));
    }

    @Test
    void openShowsAPublicGuiAndRefusesOthers() throws Exception {
        // Alex, with sc.player, is refused Steve's private GUI; Admin, with sc.admin, may open it,
        // and Ed, with nothing, once Steve makes it public and quits.
        String out = run("join Steve", "Steve /sc add 1 time set day", "join Alex sc.player", "join Admin sc.admin", "join Mod sc.admin", "join Ed",
                "Alex /sc open Steve", "Alex /sc open Nobody", "Admin /sc open Steve", "Mod /sc open Alex", "wait 10", "Admin click 1 left",
                "Steve /sc set public", "quit Steve", "Ed /sc open Steve", "wait 9", "wait 1", "Ed click 1 left");
        assertTrue(out.contains("> Alex /sc open Steve\n[Alex] §cIts not Public\n"));
        assertTrue(out.contains("> Alex /sc open Nobody\n[Alex] §cPlayer never Joined!!\n"));
        // Admin's GUI appears only after the wait 10 line, so the open is delayed.
        assertTrue(out.contains("> wait 10\n[Admin] opens \"SaveCMD Admin\" (27 slots)\n[Admin]   1: PAPER \"§aCommand 1\""));
        assertTrue(out.contains("> Admin click 1 left\n[Admin] runs /time set day\n[Admin] closes the inventory\n[CONSOLE] §2[Savecmd]§r Admin >> /time set day\n"));
        // Nothing opens during wait 9 and Ed's GUI opens during wait 1, pinning the delay at
        // exactly 10 ticks.
        assertTrue(out.contains("> wait 9\n> wait 1\n[Ed] opens \"SaveCMD Admin\" (27 slots)\n"));
        assertTrue(out.endsWith("> Ed click 1 left\n[Server] Disabling SaveCMD\n"));
    }

    @Test
    void historyListsSavedCommands() throws Exception {
        String out = run("join Steve", "Steve /sc add 1 time set day", "Steve /sc add 2 weather clear", "Steve /sc history");
        assertTrue(out.contains("> Steve /sc history\n[Steve] §6§lCommand history:\n[Steve] - time set day\n[Steve] - weather clear\n"));
    }

    @Test
    void reloadReadsAChangedConfig() throws Exception {
        // Driven line by line so config.yml can be edited between commands.
        Process server = start();
        Writer in = new OutputStreamWriter(server.getOutputStream(), UTF_8);
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), UTF_8));
        in.write("join Steve\nSteve /sc add 1 time set day\n");
        in.flush();
        while (!out.readLine().equals("[Steve] §aCommand saved!")) {
        }
        // The test never wrote config.yml, so this is the copy the plug-in put there.
        Files.writeString(file("config.yml"), Files.readString(file("config.yml")).replace("Command saved!", "Saved again!"));
        in.write("Steve /sc add 2 say hi\n/scadmin reload\nSteve /sc add 3 say hi\n");
        in.close();
        // rest begins after the first confirmation, so its Command saved! belongs to slot 2: the
        // old text holds until /scadmin reload.
        String rest = String.join("\n", out.lines().toList());
        assertTrue(rest.contains("[Steve] §aCommand saved!\n> /scadmin reload\n[CONSOLE] §2[savecmd] reloaded!\n> Steve /sc add 3 say hi\n[Steve] §aSaved again!"));
    }

    @Test
    void adminHistoryListsAPlayersCommands() throws Exception {
        String out = run("join Steve", "Steve /sc add 1 time set day", "/scadmin history Steve", "quit Steve", "/scadmin history Steve");
        assertTrue(out.contains("> /scadmin history Steve\n[CONSOLE] §6§lCommand history ofSteve:\n[CONSOLE] - time set day\n"));
        assertTrue(out.contains("> quit Steve\n> /scadmin history Steve\n[CONSOLE] §6§lCommand history ofSteve:\n[CONSOLE] - time set day\n"));
    }

    @Test
    void tabCompletesTheSubcommands() throws Exception {
        // A trailing space asks for the next argument; Ed, without permission, gets an empty list.
        String out = run("join Steve sc.player", "join Ed", "Steve tab /sc ", "Steve tab /savecmd ", "Steve tab /sc set ", "Steve tab /scadmin ", "Ed tab /sc ");
        assertTrue(out.contains("> Steve tab /sc \n[Steve] completions [add, remove, set, open, replace, history]\n"
                + "> Steve tab /savecmd \n[Steve] completions [add, remove, set, open, replace, history]\n"
                + "> Steve tab /sc set \n[Steve] completions [public, private]\n"
                + "> Steve tab /scadmin \n[Steve] completions [reload, history]\n"
                + "> Ed tab /sc \n[Ed] completions []\n"));
    }

    @Test
    void dataIsKeptAcrossARestart() throws Exception {
        // A new process, so Steve's history and slot 1 can only come from the file the first run
        // left in dir.
        run("join Steve", "Steve /sc add 1 time set day");
        String out = run("join Steve sc.player", "Steve /sc history", "Steve /sc");
        assertTrue(out.contains("[Steve] - time set day\n"));
        assertTrue(out.contains("[Steve]   1: PAPER \"§aCommand 1\" [§7/time set day,"));
    }
}
