// Stand-in for the game server's API: anything that can take part in a hit, such as a mob.
package org.bukkit.entity;

public class Entity {
	private final String name;

	public Entity(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
