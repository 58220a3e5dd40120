// Stand-in for the game server's API: an online player; what it is sent is printed on the console.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

public class Player extends Entity implements CommandSender {
	private final PrintStream out;
	private final Set<String> permissions = new HashSet<String>();
	private boolean playedBefore, op;
	private int health = 20, air = 300, fireTicks;

	public Player(String name, PrintStream out) {
		super(name);
		this.out = out;
	}

	public boolean hasPlayedBefore() {
		return playedBefore;
	}

	public void setPlayedBefore(boolean playedBefore) {
		this.playedBefore = playedBefore;
	}

	public int getHealth() {
		return health;
	}

	/**
	 * Clamps to 0 through 20, unlike Bukkit, which throws IllegalArgumentException for health
	 * below 0 or above the maximum.
	 */
	public void setHealth(int health) {
		this.health = Math.max(0, Math.min(20, health));
	}

	public int getRemainingAir() {
		return air;
	}

	public void setRemainingAir(int air) {
		this.air = air;
	}

	public int getMaximumAir() {
		return 300;
	}

	public int getFireTicks() {
		return fireTicks;
	}

	public void setFireTicks(int fireTicks) {
		this.fireTicks = fireTicks;
	}

	@Override
	public void sendMessage(String message) {
		out.println("to " + getName() + ": " + ChatColor.stripColor(message));
	}

	@Override
	public boolean hasPermission(String node) {
		return op || permissions.contains(node);
	}

	public void addPermission(String node) {
		permissions.add(node);
	}

	@Override
	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}
}
