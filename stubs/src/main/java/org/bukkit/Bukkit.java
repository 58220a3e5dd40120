// Stand-in for the game server's API: static access to the running stand-in server.
package org.bukkit;

public final class Bukkit {
	private static Server server;

	public static void setServer(Server running) {
		server = running;
	}

	public static void broadcastMessage(String message) {
		server.broadcast(message);
	}
}
