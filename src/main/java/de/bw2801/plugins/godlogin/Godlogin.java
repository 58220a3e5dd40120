/*
 * Gives players who join the server for the first time a timed spell of invulnerability, with
 * optional chat messages. onEnable registers the class as its own event listener, writes default
 * settings, and copies them into the public flags and message fields. The join handler and the
 * "/gl login" command both call setGod. setGod adds the player's name to gods and schedules a
 * delayed task that removes it. The two damage handlers read gods on every hit, and commands
 * change first and second at runtime while also saving them to the config file.
 */
package de.bw2801.plugins.godlogin;

import java.util.Objects;
import java.util.Vector;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin and its listener are one object, so the event handlers, the command handler and the
 * scheduled task all share the same fields.
 */
public class Godlogin extends JavaPlugin implements Listener {
	
	// Informationen
	public Vector<String> gods = new Vector<String>();
	/**
	 * Stays null until onEnable sets it, and every message built with it relies on that having
	 * happened.
	 */
	public String prefix;
	
	// Nachrichten
	public String loginMsg, godMsgB, ungodMsgB, godMsg, ungodMsg;
	
	// Benötigt:
	public int second, taskID;
	/**
	 * Unlike the other message fields, this one is stored without prefix, and the prefix is added
	 * when it is sent.
	 */
	public String damageMsg;
	
	// Verschiedenes:
	public boolean login, godB, ungodB, god, ungod, first, deal, damage;

	@Override
	public void onDisable() {
		System.out.println(this + " disabled!");
	}

	@Override
	public void onEnable() {
		try {
			// Registration happens before any config is read, so if a later step throws, the
			// handlers stay active with whatever flags were already set, and the catch only logs.
			getServer().getPluginManager().registerEvents(this, this);
			// Defaults are written before the reads below, so each key queried here has a value
			// even in a fresh config file.
			loadDefaultConfig();
			
			prefix = ChatColor.BLUE + "[GodLogin] " + ChatColor.WHITE;
			
			// Each message string is assigned only when its enabled flag is true; otherwise the
			// string stays null and the flag stays false, which is why every use checks the flag
			// first.
			if (getConfig().getBoolean("config.messages.broadcast.first-login.enabled")) {
				loginMsg = prefix + getConfig().getString("config.messages.broadcast.first-login.string");
				login = true;
			}
			if (getConfig().getBoolean("config.messages.normal.no-damage.enabled")) {
				damageMsg = getConfig().getString("config.messages.normal.no-damage.string");
				damage = true;
			}
			if (getConfig().getBoolean("config.player.deal-damage")) {deal = true;}
			if (getConfig().getBoolean("config.messages.broadcast.god.enabled")) {
				godMsgB = prefix + getConfig().getString("config.messages.broadcast.god.string");
				godB = true;
			}
			if (getConfig().getBoolean("config.messages.broadcast.ungod.enabled")) {
				ungodMsgB = prefix + getConfig().getString("config.messages.broadcast.ungod.string");
				ungodB = true;
			}
			if (getConfig().getBoolean("config.messages.normal.god.enabled")) {
				godMsg = prefix + getConfig().getString("config.messages.normal.god.string");
				god = true;
			}
			if (getConfig().getBoolean("config.messages.normal.ungod.enabled")) {
				ungodMsg = prefix + getConfig().getString("config.messages.normal.ungod.string");
				ungod = true;
			}
			if (getConfig().getBoolean("config.first-login.enabled")) {first = true;}
			// Read even when the feature is disabled, so "/gl get time" and later enabling via
			// command use the configured value (default 900).
			second = getConfig().getInt("config.first-login.seconds");
			
			System.out.println(this + " enabled!");
		}
		catch(Exception ex) {
			System.out.println(this + " - ERROR - " + ex.getMessage());
		}
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		// hasPlayedBefore is false only on a player's very first join, so returning players get
		// neither the broadcast nor godmode.
		if (!p.hasPlayedBefore()) {
			// Placeholders are substituted with coloured values, e.g. "%player joined the game the
			// first time." becomes the gold name followed by white text.
			if (login) {Bukkit.broadcastMessage(loginMsg.replaceAll("%player", "" + ChatColor.GOLD + p.getName() + ChatColor.WHITE).replaceAll("%time", "" + ChatColor.RED + second + ChatColor.WHITE));}
			if (first) {setGod(p, second);}
		}
	}
	
	@EventHandler
	public void onEntityDamage(EntityDamageEvent e) {
		// Only players can be gods, so damage to any other entity is left untouched.
		if (!(e.getEntity() instanceof Player)) return;
		Player pl = (Player) e.getEntity();
		// Membership is by exact name string, matching what setGod added.
		if (gods.contains(pl.getName())) {
			// Besides cancelling the hit, the player is refilled to 20 health and full air and has
			// burning cleared.
			pl.setHealth(20);
			pl.setRemainingAir(pl.getMaximumAir());
			pl.setFireTicks(-1);
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onEntityDamageByEntity(EntityDamageByEntityEvent e) {
		// Only player-versus-player hits are handled here; mobs and projectiles from non-players
		// fall through.
		if (e.getEntity() instanceof Player && e.getDamager() instanceof Player) {
			Player pl = (Player) e.getEntity();
			Player en = (Player) e.getDamager();
			// The victim's state is captured before the decision so it can be written back
			// unchanged if the hit is blocked.
			int hp = pl.getHealth();
			int ai = pl.getRemainingAir();
			int fi = pl.getFireTicks();
			// A god attacking someone is checked first, so a hit between two gods is decided by
			// the deal setting, not by the victim's protection.
			if (gods.contains(en.getName())) {
				if (deal) {
					return;
				}
				else {
					// With deal off, a god's hits do nothing: the victim's health, air and fire
					// are restored and the event is cancelled.
					pl.setHealth(hp);
					pl.setRemainingAir(ai);
					pl.setFireTicks(fi);
					e.setCancelled(true);
				}
			}
			else {
				if (gods.contains(pl.getName())) {
					// This handler cancels a hit on a god only when the no-damage message is
					// enabled; with it disabled, the hit is left for other handlers.
					if (damage) {
						en.sendMessage(prefix + damageMsg.replaceAll("%player", "" + ChatColor.GOLD + pl.getName() + ChatColor.WHITE).replaceAll("%time", "" + ChatColor.RED + second + ChatColor.WHITE));
						e.setCancelled(true);
					}
				}
			}
		}
		
	}
	
	/**
	 * Dispatches on the argument count, then on the words. It returns true for every path that
	 * finishes, including denials, and false only when something throws.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		try {
			// this is turned into text for the version line, the same text used in the enable and
			// disable log lines.
			if(args.length == 0) {
				sender.sendMessage(prefix + "Version: " + ChatColor.GOLD + this);
				sender.sendMessage(ChatColor.GOLD + "/gl ?" + ChatColor.WHITE + " - shows all commands");
			}
			else if(args.length == 1) {
				if(args[0].equals("help")) {
					if(sender.hasPermission("gl.help") || sender.hasPermission("gl.*")) {
						sender.sendMessage(prefix + "List with all commands:");
						sender.sendMessage(ChatColor.GOLD + "/gl" + ChatColor.WHITE + " - shows actaully version");
						sender.sendMessage(ChatColor.GOLD + "/gl ?" + ChatColor.WHITE + " - shows help");
						sender.sendMessage(ChatColor.GOLD + "/gl help" + ChatColor.WHITE + " - shows help");
						sender.sendMessage(ChatColor.GOLD + "/gl set time" + ChatColor.WHITE + " - setting first-login time (in seconds)");
						sender.sendMessage(ChatColor.GOLD + "/gl set <enabled/disabled>" + ChatColor.WHITE + " - disables/enables first-login feature");
						sender.sendMessage(ChatColor.GOLD + "/gl get time" + ChatColor.WHITE + " - getting setted first-login time");
						sender.sendMessage(ChatColor.GOLD + "/gl login <player>" + ChatColor.WHITE + " - simulate first-login for given player");
					}
					else {
						sender.sendMessage(prefix + ChatColor.RED + "You don't have permissions to do this.");
					}
					
				}
				else if(args[0].equals("?")) {
					if(sender.hasPermission("gl.help") || sender.hasPermission("gl.*")) {
						sender.sendMessage(prefix + "List with all commands:");
						sender.sendMessage(ChatColor.GOLD + "/gl" + ChatColor.WHITE + " - shows actaully version");
						sender.sendMessage(ChatColor.GOLD + "/gl ?" + ChatColor.WHITE + " - shows help");
						sender.sendMessage(ChatColor.GOLD + "/gl help" + ChatColor.WHITE + " - shows help");
						sender.sendMessage(ChatColor.GOLD + "/gl set time <time>" + ChatColor.WHITE + " - setting first-login time (in seconds)");
						sender.sendMessage(ChatColor.GOLD + "/gl set <enabled/disabled>" + ChatColor.WHITE + " - disables/enables first-login feature");
						sender.sendMessage(ChatColor.GOLD + "/gl get time" + ChatColor.WHITE + " - getting setted first-login time");
						sender.sendMessage(ChatColor.GOLD + "/gl login <player>" + ChatColor.WHITE + " - simulate first-login for given player");
					}
					else {
						sender.sendMessage(prefix + ChatColor.RED + "You don't have permissions to do this.");
					}
				}
				else {
					// Unknown single words are answered only to senders with help rights; anyone
					// else gets no reply at all.
					if(sender.hasPermission("gl.help") || sender.hasPermission("gl.*")) {
						sender.sendMessage(prefix + ChatColor.RED + "Unknown GodLogin command.");
						sender.sendMessage(ChatColor.GOLD + "/gl ?" + ChatColor.WHITE + " - shows help");
						sender.sendMessage(ChatColor.GOLD + "/gl help" + ChatColor.WHITE + " - shows help");
					}
				}
			}
			else if(args.length == 2) {
				if(args[0].equals("set")) {
					if(sender.hasPermission("gl.*") || sender.hasPermission("gl.time.change")) {
						// Both the stored config and the running plugin's `first` flag change.
						if(args[1].equals("enabled")) {
							// Both the stored config and the running plugin's `first` flag change.
							getConfig().set("config.first-login.enabled", true);
							saveConfig();
							first = true;
							sender.sendMessage(prefix + "First-Login Feature was " + ChatColor.GOLD + "enabled" + ChatColor.WHITE + ".");
						}
						else if(args[1].equals("disabled")) {
							getConfig().set("config.first-login.enabled", false);
							saveConfig();
							first = false;
							sender.sendMessage(prefix + "First-Login Feature was " + ChatColor.GOLD + "disabled" + ChatColor.WHITE + ".");
						}
						else {
							sender.sendMessage(prefix + ChatColor.RED + "Unknown GodLogin command.");
							sender.sendMessage(ChatColor.GOLD + "/gl set time" + ChatColor.WHITE + " - setting first-login time (in seconds)");
							sender.sendMessage(ChatColor.GOLD + "/gl set <enabled/disabled>" + ChatColor.WHITE + " - disables/enables first-login feature");
						}
					}
					else if(sender.hasPermission("gl.help") || sender.hasPermission("gl.*")) {
						sender.sendMessage(prefix + ChatColor.RED + "You don't have permissions to do this.");
					}
				}
				else if(args[0].equals("get")) {
					if(sender.hasPermission("gl.*") || sender.hasPermission("gl.time.get")) {
						if(args[1].equals("time")) {
							sender.sendMessage(prefix + "First-Login time: " + ChatColor.RED + second);
						}
						else {
							sender.sendMessage(prefix + ChatColor.RED + "Unknown GodLogin command.");
							sender.sendMessage(ChatColor.GOLD + "/gl get time" + ChatColor.WHITE + " - getting setted first-login time");
						}
					}
					else {
						sender.sendMessage(prefix + ChatColor.RED + "You don't have permissions to do this.");
					}
				}
				else if(args[0].equals("login")) {
					// Simulation runs the same broadcast-then-setGod steps as onPlayerJoin, but
					// for a player who is already online.
					if(sender.hasPermission("gl.simulate") || sender.hasPermission("gl.*")) {
						try {
							// Throws for a name with no online player, so the catch below answers.
							Player target = Objects.requireNonNull(getServer().getPlayer(args[1]));
							// The broadcast shows args[1] as typed, not the name returned by the
							// server lookup.
							if (login) {Bukkit.broadcastMessage(loginMsg.replaceAll("%player", "" + ChatColor.GOLD + args[1] + ChatColor.WHITE).replaceAll("%time", "" + ChatColor.RED + second + ChatColor.WHITE));}
							if (first) {setGod(target, second);}
						}
						catch(Exception ex) {
							sender.sendMessage(prefix + ChatColor.RED + "There is no player with this name.");
						}
					}
					else {
						sender.sendMessage(prefix + ChatColor.RED + "You don't have permissions to do this.");
					}
				}
				else if(sender.hasPermission("gl.help") || sender.hasPermission("gl.*")) {
					sender.sendMessage(prefix + ChatColor.RED + "Unknown GodLogin command.");
					sender.sendMessage(ChatColor.GOLD + "/gl set time <time>" + ChatColor.WHITE + " - setting first-login time (in seconds)");
					sender.sendMessage(ChatColor.GOLD + "/gl set <enabled/disabled>" + ChatColor.WHITE + " - disables/enables first-login feature");
					sender.sendMessage(ChatColor.GOLD + "/gl get time" + ChatColor.WHITE + " - getting setted first-login time");
				}
			}
			else if(args.length == 3) {
				// Only "set time <n>" is recognised with three arguments; any other first word
				// gets no reply.
				if(args[0].equals("set")) {
					if(args[1].equals("time")) {
						if(sender.hasPermission("gl.*") || sender.hasPermission("gl.time.set")) {
							try {
								// Any value parseInt accepts is stored, including 0 or negative
								// numbers; "abc" throws NumberFormatException and produces the "is
								// not an integer" reply.
								int arg = Integer.parseInt(args[2]);
								getConfig().set("config.first-login.seconds", arg);
								saveConfig();
								// The new time takes effect at once for later grants.
								second = arg;
								sender.sendMessage(prefix + "First-Login time was set to " + ChatColor.RED + args[2] + ChatColor.WHITE + ".");
							}
							catch(Exception ex) {
								sender.sendMessage(prefix + ChatColor.RED + args[2] + " is not an integer.");
							}
						}
					}
					else {
						if(sender.hasPermission("gl.help") || sender.hasPermission("gl.*")) {
							sender.sendMessage(prefix + ChatColor.RED + "Unknown GodLogin command.");
							sender.sendMessage(ChatColor.GOLD + "/gl set time <time>" + ChatColor.WHITE + " - setting first-login time (in seconds)");
							sender.sendMessage(ChatColor.GOLD + "/gl set <enabled/disabled>" + ChatColor.WHITE + " - disables/enables first-login feature");
						}
					}
				}
			}
			else {
				// Four or more arguments fall here.
				if(sender.hasPermission("gl.help") || sender.hasPermission("gl.*")) {
					sender.sendMessage(prefix + ChatColor.RED + "Unknown GodLogin command.");
					sender.sendMessage(prefix + ChatColor.GOLD + "/gl ?" + ChatColor.WHITE + " - shows help");
				}
			}
			return true;
		}
		catch(Exception e) {
			// Errors go to the console, and the exception message is shown in chat only to
			// operators.
			System.out.println(e.getMessage());
			if (sender.isOp()) {
				sender.sendMessage(prefix + e.getMessage().toString());
			}
			return false;
		}
	}
	
	/**
	 * Grants godmode to p for secs seconds. It sends the enabled god messages, heals the player to
	 * 20, records the name in gods and schedules the matching removal.
	 */
	public void setGod(final Player p,final int secs) {
		try {
			// Bukkit's scheduler counts in ticks at 20 per second, so the default 900 seconds
			// becomes 18000 ticks.
			long ticks = secs * 20;
			if (godB) {
				// %time is filled from the field second rather than secs; both shown callers pass
				// second, so the two agree.
				Bukkit.broadcastMessage(godMsgB.replaceAll("%player", "" + ChatColor.GOLD + p.getName() + ChatColor.WHITE).replaceAll("%time", "" + ChatColor.RED + second + ChatColor.WHITE));
			}
			if (god) {
				p.sendMessage(godMsg.replaceAll("%player", "" + ChatColor.GOLD + p.getName() + ChatColor.WHITE).replaceAll("%time", "" + ChatColor.RED + second + ChatColor.WHITE));
			}
			p.setHealth(20);
			// A second grant while the first is still running adds a duplicate entry; each task
			// removes one entry, so the player stays protected until the last task runs.
			gods.add(p.getName());
			// The task runs once after the delay on the main server thread, since it sends messages
			// through the server API.
			getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				@Override
				public void run() {
					if (ungodB) {Bukkit.broadcastMessage(ungodMsgB.replaceAll("%player", "" + ChatColor.GOLD + p.getName() + ChatColor.WHITE).replaceAll("%time", "" + ChatColor.RED + second + ChatColor.WHITE));
					}
					if (ungod) {p.sendMessage(ungodMsg.replaceAll("%player", "" + ChatColor.GOLD + p.getName() + ChatColor.WHITE).replaceAll("%time", "" + ChatColor.RED + second + ChatColor.WHITE));
					}
					// godmode ends even when both ungod messages are disabled
					gods.remove(p.getName());
				}
			}, ticks);
		}
		catch(Exception ex) {
			// A failure here is only logged, so the caller cannot tell whether godmode was granted
			// or its removal was scheduled.
			System.out.println(ex.getMessage());
		}
	}
	
	/**
	 * Registers a default for every key onEnable reads. copyDefaults then fills in only the keys
	 * missing from the file, so values the admin already set are kept.
	 */
	public void loadDefaultConfig() {
		getConfig().addDefault("config.first-login.enabled", true);
		getConfig().addDefault("config.first-login.seconds", 900);
		getConfig().addDefault("config.player.deal-damage", false);
		getConfig().addDefault("config.messages.broadcast.first-login.string", "%player joined the game the first time.");
		getConfig().addDefault("config.messages.broadcast.first-login.enabled", false);
		getConfig().addDefault("config.messages.broadcast.god.string", "%player is now in godmode for %time seconds.");
		getConfig().addDefault("config.messages.broadcast.god.enabled", false);
		getConfig().addDefault("config.messages.broadcast.ungod.string", "%player is no longer in godmode.");
		getConfig().addDefault("config.messages.broadcast.ungod.enabled", false);
		getConfig().addDefault("config.messages.normal.god.string", "You are now in godmode for %time seconds.");
		getConfig().addDefault("config.messages.normal.god.enabled", true);
		getConfig().addDefault("config.messages.normal.ungod.string", "You are no longer in godmode.");
		getConfig().addDefault("config.messages.normal.ungod.enabled", true);
		getConfig().addDefault("config.messages.normal.no-damage.string", "%player is in godmode. He cannot damage you and you cannot damage him.");
		getConfig().addDefault("config.messages.normal.no-damage.enabled", true);
		// Without this, the defaults would only be read from memory, and saveConfig would not
		// write the missing keys to disk.
		getConfig().options().copyDefaults(true);
		saveConfig();
	}

}
