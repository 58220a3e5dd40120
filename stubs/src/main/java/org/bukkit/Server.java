// Stand-in for the game server: loads the plug-in that plugin.yml names, keeps the online players
// and runs console lines until "stop". It is not the game: players, hits and commands are typed.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private static final String LINES = "join NAME | op NAME | perm NAME NODE | hit VICTIM AMOUNT [ATTACKER] | as NAME COMMAND ARGS... | COMMAND ARGS... | stop";

	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager;
	private final BukkitScheduler scheduler = new BukkitScheduler(this);
	private final Map<String, Player> players = new HashMap<String, Player>();
	private Map<String, Map<String, Object>> commands;
	private JavaPlugin plugin;

	private final CommandSender console = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			out.println(ChatColor.stripColor(message));
		}

		@Override
		public boolean hasPermission(String node) {
			return true;
		}

		@Override
		public boolean isOp() {
			return true;
		}
	};

	public Server(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		pluginManager = new PluginManager(out);
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File(args.length > 0 ? args[0] : "server"), System.out);
		server.enable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			server.handle(line);
		}
		server.plugin.onDisable();
	}

	@SuppressWarnings("unchecked")
	public void enable() throws Exception {
		try (InputStream yml = Server.class.getResourceAsStream("/plugin.yml")) {
			Map<String, Object> description = new Yaml().load(yml);
			commands = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
			plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
			plugin.init(this, (String) description.get("name"), String.valueOf(description.get("version")));
		}
		plugin.onEnable();
	}

	public synchronized void handle(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
				case "join" -> join(words[1]);
				case "op" -> player(words[1]).setOp(true);
				case "perm" -> player(words[1]).addPermission(words[2]);
				case "hit" -> hit(player(words[1]), Integer.parseInt(words[2]), words.length > 3 ? words[3] : null);
				case "as" -> command(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
				default -> command(console, words);
			}
		}
		catch (RuntimeException ex) {
			out.println("Could not run \"" + line.trim() + "\" (" + ex + "). Lines: " + LINES);
		}
	}

	private void join(String name) {
		Player player = players.get(name);
		if (player == null) {
			players.put(name, player = new Player(name, out));
		}
		else {
			player.setPlayedBefore(true);
		}
		out.println(name + " joined the game");
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	private Player player(String name) {
		Player player = getPlayer(name);
		if (player == null) throw new IllegalArgumentException("no player " + name + " is online");
		return player;
	}

	private void hit(Player victim, int amount, String attacker) {
		Entity damager = attacker == null ? null : players.containsKey(attacker) ? players.get(attacker) : new Entity(attacker);
		EntityDamageEvent event = damager == null ? new EntityDamageEvent(victim, amount) : new EntityDamageByEntityEvent(damager, victim, amount);
		pluginManager.callEvent(event);
		if (!event.isCancelled()) {
			victim.setHealth(victim.getHealth() - event.getDamage());
		}
		out.println(victim.getName() + (event.isCancelled() ? ": hit cancelled" : ": hit landed") + ", health " + victim.getHealth() + ", air " + victim.getRemainingAir() + ", fire ticks " + victim.getFireTicks());
	}

	private void command(CommandSender sender, String[] words) {
		Map<String, Object> declared = commands.get(words[0]);
		if (declared == null) throw new IllegalArgumentException("unknown command " + words[0]);
		Command command = new Command((String) declared.get("usage"));
		if (!plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
			// The usage is sent as plugin.yml gives it; Bukkit first replaces <command> with the
			// label and sends nothing when the usage is empty.
			sender.sendMessage(command.getUsage());
		}
	}

	void broadcast(String message) {
		out.println("broadcast: " + ChatColor.stripColor(message));
	}

	public File getFolder() {
		return folder;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/**
	 * Exact, case-sensitive lookup; Bukkit's getPlayer also accepts a name prefix and ignores
	 * case.
	 */
	public Player getPlayer(String name) {
		return players.get(name);
	}
}
