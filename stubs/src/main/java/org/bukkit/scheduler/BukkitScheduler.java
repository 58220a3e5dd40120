// Stand-in for the game server's API: runs delayed tasks in real time, at 20 ticks a second.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private int lastId;

	public synchronized int scheduleAsyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		Thread thread = new Thread(() -> {
			try {
				Thread.sleep(delay * 50);
				task.run();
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
