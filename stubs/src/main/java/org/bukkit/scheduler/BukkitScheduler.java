// Stand-in for the game server's API: runs delayed tasks in real time, at 20 ticks a second, each
// holding the server's lock as console lines do, so none runs beside a line or an event.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final Object server;
	private int lastId;

	public BukkitScheduler(Object server) {
		this.server = server;
	}

	public synchronized int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		Thread thread = new Thread(() -> {
			try {
				Thread.sleep(delay * 50);
				synchronized (server) {
					task.run();
				}
			}
			catch (InterruptedException ex) {
				// The server stopped before the task was due.
			}
		});
		thread.setDaemon(true);
		thread.start();
		return ++lastId;
	}
}
