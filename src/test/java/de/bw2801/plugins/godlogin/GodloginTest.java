/*
 * Checks the GodLogin plug-in end to end by typing joins, hits and commands into a scripted server
 * and matching what it prints. run creates and enables that server only on its first call in a
 * test, so writeConfig must come before that call to be read at enable. Each call returns only the
 * output of its own lines. Godmode ends in real time, so the expiry checks sleep.
 */
package de.bw2801.plugins.godlogin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs console lines on the stand-in server, which loads Godlogin from plugin.yml in a fresh
 * server folder, and reads what it prints.
 */
public class GodloginTest {
	/**
	 * JUnit makes a new test instance and a new empty folder for each test, so every test starts
	 * with no config file, no players and no server.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	private String run(String... lines) throws Exception {
		if (server == null) {
			// Autoflush makes every println reach out before toString reads it.
			server = new Server(folder.getRoot(), new PrintStream(out, true));
			server.enable();
		}
		for (String line : lines) {
			server.handle(line);
		}
		String printed = out.toString();
		out.reset();
		return printed;
	}

	private Path config() {
		// Must match the plug-in folder the server derives from the plug-in's name, or the file
		// written here is not the one that is read.
		return folder.getRoot().toPath().resolve("plugins/GodLogin/config.yml");
	}

	private void writeConfig(String yaml) throws IOException {
		Files.createDirectories(config().getParent());
		Files.writeString(config(), yaml);
	}

	/** A player whose first-join godmode has already run out. */
	private void ordinary(String name) throws Exception {
		run("gl set time 0", "join " + name);
		// Gives the zero-second godmode time to end before the time is set back to 900 for later
		// joins.
		Thread.sleep(500);
		run("gl set time 900");
	}

	@Test
	public void enableWritesDefaultsAndKeepsEditedValues() throws Exception {
		// Only the broadcast switch is set here; enable must still print the broadcast on join and
		// save every other key with its default around it.
		writeConfig("config:\n  messages:\n    broadcast:\n      first-login:\n        enabled: true\n");
		assertTrue(run("join Steve").contains("broadcast: [GodLogin] Steve joined the game the first time."));
		String written = Files.readString(config());
		assertTrue(written.contains("  first-login:\n    enabled: true\n    seconds: 900\n"));
		assertTrue(written.contains("joined the game the first time.'\n        enabled: true\n"));
		assertTrue(written.contains("no-damage:\n        string: '%player is in godmode."));
	}

	@Test
	public void firstJoinGrantsGodmodeUntilTheTimeRunsOut() throws Exception {
		String joined = run("gl set time 1", "join Steve", "hit Steve 5");
		assertTrue(joined.contains("to Steve: [GodLogin] You are now in godmode for 1 seconds."));
		assertTrue(joined.contains("Steve: hit cancelled, health 20"));
		// Half a second past the one-second grant, so the hit then lands for 20 - 5 = 15, and
		// rejoining gives no second grant.
		Thread.sleep(1500);
		String later = run("hit Steve 5", "join Steve");
		assertTrue(later.contains("to Steve: [GodLogin] You are no longer in godmode."));
		assertTrue(later.contains("Steve: hit landed, health 15"));
		assertFalse(later.contains("You are now in godmode"));
	}

	@Test
	public void protectionCancelsEveryHit() throws Exception {
		String hits = run("join Steve", "join Alex", "hit Steve 5", "hit Steve 5 Alex");
		// (?s) lets .* span lines and {2} needs two cancelled lines, one for the hit with no
		// attacker and one for Alex's, each with fire ticks -1 rather than a new player's 0.
		assertTrue(hits.matches("(?s).*(Steve: hit cancelled, health 20, air 300, fire ticks -1.*){2}"));
	}

	@Test
	public void protectedAttackerDealsNoDamage() throws Exception {
		ordinary("Alex");
		// Alex's godmode has run out while Steve's is fresh, so the cancelled hit comes from
		// blocking a protected attacker.
		assertTrue(run("join Steve", "hit Alex 5 Steve").contains("Alex: hit cancelled, health 20"));
	}

	@Test
	public void protectedAttackerDealsDamageWhenAllowed() throws Exception {
		writeConfig("config:\n  player:\n    deal-damage: true\n");
		ordinary("Alex");
		assertTrue(run("join Steve", "hit Alex 5 Steve").contains("Alex: hit landed, health 15"));
	}

	@Test
	public void versionCommand() throws Exception {
		String shown = run("gl");
		assertTrue(shown.contains("[GodLogin] Version: GodLogin v1.0\n/gl ? - shows all commands"));
	}

	@Test
	public void helpNeedsPermission() throws Exception {
		// Alex has no permission nodes and is not op, so the player's hasPermission is false.
		assertTrue(run("join Alex", "as Alex gl help").contains("to Alex: [GodLogin] You don't have permissions to do this."));
		assertTrue(run("perm Alex gl.help", "as Alex gl ?").contains("to Alex: [GodLogin] List with all commands:"));
		assertTrue(run("as Alex gl what").contains("to Alex: [GodLogin] Unknown GodLogin command."));
	}

	@Test
	public void setDisabledChangesTheFileAndStopsFirstLoginGodmode() throws Exception {
		assertTrue(run("gl set disabled").contains("First-Login Feature was disabled."));
		// Read straight after the command, so the change must already be saved.
		assertTrue(Files.readString(config()).contains("  first-login:\n    enabled: false\n"));
		assertFalse(run("join Steve").contains("You are now in godmode"));
	}

	@Test
	public void setTime() throws Exception {
		assertTrue(run("gl set time 5").contains("First-Login time was set to 5."));
		assertTrue(Files.readString(config()).contains("seconds: 5\n"));
		assertTrue(run("join Steve").contains("godmode for 5 seconds."));
		assertTrue(run("gl set time abc").contains("[GodLogin] abc is not an integer."));
	}

	@Test
	public void getTimeNeedsPermission() throws Exception {
		assertTrue(run("join Alex", "as Alex gl get time").contains("You don't have permissions to do this."));
		assertTrue(run("perm Alex gl.time.get", "as Alex gl get time").contains("to Alex: [GodLogin] First-Login time: 900"));
	}

	@Test
	public void loginGrantsGodmodeToAnOnlinePlayer() throws Exception {
		ordinary("Steve");
		assertTrue(run("gl login Steve").contains("to Steve: [GodLogin] You are now in godmode for 900 seconds."));
		assertTrue(run("hit Steve 5").contains("Steve: hit cancelled"));
	}

	@Test
	public void mobHitLandsAndPlayerHittingAProtectedPlayerIsWarned() throws Exception {
		ordinary("Alex");
		// Zombie is no player's name, so it hits as a plain entity; "Could not pass" would mean a
		// handler threw on it.
		String mob = run("hit Alex 5 Zombie");
		assertTrue(mob.contains("Alex: hit landed, health 15"));
		assertFalse(mob.contains("Could not pass"));
		String warned = run("join Steve", "hit Steve 5 Alex");
		assertTrue(warned.contains("to Alex: [GodLogin] Steve is in godmode. He cannot damage you and you cannot damage him."));
		assertTrue(warned.contains("Steve: hit cancelled"));
	}

	@Test
	public void loginAnswersForANameThatIsNotOnline() throws Exception {
		String answer = run("gl login Nobody");
		assertTrue(answer.contains("[GodLogin] There is no player with this name."));
		assertFalse(answer.contains("godmode"));
	}
}
