/*
 * Starts the stub proxy once for the whole class, with the plugin jar and a pre-written config in
 * a temporary plugins folder, and two players whose permissions differ. Each test sends commands
 * through the proxy's PluginManager and compares the "[NAME] TEXT" lines kept per receiver. The
 * kept lines are cleared after every test. The method order puts the start check first, because
 * the console line it expects is printed while the proxy is built. The shutdown test runs last,
 * because it stops the proxy.
 */
package com.gallebex.bungeecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads target/bungeecore.jar into the stand-in proxy as its main does, from a config.yml that
 * already holds two keys, and runs each command as the players would.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BungeeCoreIT {

    /**
     * Static so that one folder holds the jar and its data for all tests of the class.
     */
    @TempDir
    static Path plugins;
    static BungeeCord proxy;
    static ProxiedPlayer staff, alice;

    @BeforeAll
    static void start() throws Exception {
        Files.copy(Path.of("target/bungeecore.jar"), plugins.resolve("bungeecore.jar"));
        Files.createDirectories(plugins.resolve("BungeeCore"));
        // Written before the proxy is built, so the plugin loads a file that already holds these
        // two keys and must keep their values.
        Files.writeString(plugins.resolve("BungeeCore/config.yml"), "hubServer: Lobby\nalertMessage: '&cNEWS %message%'\n");
        proxy = new BungeeCord(plugins.toFile(), "Lobby");
        // Alice lacks report.see and staffchat.see, so reports and staff chat reach staff only,
        // and she cannot use hub, announce or stop.
        staff = proxy.join("staff", "report.command", "report.see", "staffchat.command", "staffchat.see", "command.hub", "command.announce", "command.stop");
        alice = proxy.join("alice", "report.command", "staffchat.command");
    }

    @AfterEach
    void forget() {
        // Drops the lines of the finished test, so each test sees only its own output.
        proxy.sent.clear();
    }

    static List<String> sent(String receiver) {
        // A receiver that was sent nothing gives an empty list rather than null.
        return proxy.sent.getOrDefault(receiver, List.of());
    }

    static void run(ProxiedPlayer player, String command) {
        proxy.getPluginManager().dispatchCommand(player, command);
    }

    @Test
    @Order(1)
    void startWritesEveryKeyAndKeepsTheFilesOwn() throws Exception {
        assertEquals(List.of("[CONSOLE] BungeeCore - Made by ExampleDev"), sent("CONSOLE"));
        Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(plugins.resolve("BungeeCore/config.yml").toFile());
        // Thirteen keys are expected: the two written above, kept as they were, plus the ones the
        // plugin adds.
        assertEquals(13, config.getKeys().size());
        assertEquals("Lobby", config.getString("hubServer"));
        assertEquals("&cNEWS %message%", config.getString("alertMessage"));
        assertEquals(60, config.getInt("cooldownLength"));
    }

    @Test
    void reportAlertsStaffThenCoolsDown() {
        // The command word "hacker" reaches the report command, as the alert to staff shows; the
        // expected alert ends in a space after the reason.
        run(alice, "hacker staff flying high");
        run(alice, "report staff again");
        run(alice, "report nobody flying");
        run(alice, "report staff");
        assertEquals(List.of("[staff] REPORT » alice has reported staff for flying high "), sent("staff"));
        assertEquals("[alice] REPORT » You have successfully reported staff!", sent("alice").get(0));
        // Either text is accepted, since a second may pass between the report and this reply.
        assertTrue(sent("alice").get(1).matches("\\[alice\\] REPORT » (60 minutes and 0|59 minutes and 59) seconds until next use!"), sent("alice").get(1));
        // The offline and usage replies still come while the cooldown runs, so those checks answer
        // before the cooldown does.
        assertEquals(List.of("[alice] REPORT » nobody is offline!", "[alice] REPORT » /report <player> <reason>"), sent("alice").subList(2, 4));
    }

    @Test
    void staffChatReachesOnlyStaff() {
        // Alice does not get her own message back, as she lacks staffchat.see.
        run(alice, "sc hello there");
        run(alice, "staffchat");
        assertEquals(List.of("[staff] STAFFCHAT alice » hello there"), sent("staff"));
        assertEquals(List.of("[alice] STAFFCHAT » /staffchat <message>"), sent("alice"));
    }

    @Test
    void hubConnectsToTheConfiguredServer() {
        // "lobby" reaches the hub command, which connects staff to the server named by hubServer.
        run(staff, "lobby");
        assertEquals("Lobby", proxy.connectedTo.get("staff"));
        assertEquals(List.of("[staff] HUB » Connecting you to Hub..."), sent("staff"));
    }

    @Test
    void announceReachesEveryone() {
        run(staff, "alert big news");
        run(staff, "broadcast");
        // The text comes from the alertMessage written above, with %message% replaced and the
        // colour code stripped by the stub.
        assertEquals(List.of("[alice] NEWS big news"), sent("alice"));
        assertEquals(List.of("[CONSOLE] NEWS big news"), sent("CONSOLE"));
        assertEquals(List.of("[staff] NEWS big news", "[staff] ALERT » /alert <message>"), sent("staff"));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void bstopCountsDownThenStopsAndASecondRunReplacesTheFirst() throws Exception {
        // The sleep lets the first countdown send its first line, and the clear then drops that
        // line. The expected lists hold only 4 to 1, so no later line of the first run, and no
        // reply to "end soon", may reach a player.
        run(staff, "bstop 2");
        Thread.sleep(500);
        proxy.sent.clear();
        run(staff, "end soon");
        run(staff, "bstop 4");
        // The latch is released when the proxy stops; four seconds of countdown fit well within
        // the ten-second wait.
        assertTrue(proxy.stopped.await(10, TimeUnit.SECONDS));
        for (String player : List.of("staff", "alice")) {
            assertEquals(List.of(4, 3, 2, 1).stream().map(seconds -> "[" + player + "] (action bar) WARNING Network Restart (" + seconds + ")").toList(), sent(player));
        }
    }
}
