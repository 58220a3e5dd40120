// Stand-in for the game server's API: registers listeners and hands each event to the handlers
// whose parameter type it is an instance of.
package org.bukkit.plugin;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private record Handler(Listener listener, Method method, JavaPlugin plugin) {
	}

	private final List<Handler> handlers = new ArrayList<Handler>();
	private final PrintStream out;

	public PluginManager(PrintStream out) {
		this.out = out;
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(new Handler(listener, method, plugin));
			}
		}
	}

	/**
	 * Handlers run in registration order, with no priorities; Bukkit orders them by EventPriority.
	 */
	public void callEvent(Object event) {
		for (Handler handler : handlers) {
			if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
			try {
				handler.method().invoke(handler.listener(), event);
			}
			catch (InvocationTargetException | IllegalAccessException ex) {
				Throwable cause = ex.getCause() == null ? ex : ex.getCause();
				out.println("Could not pass " + event.getClass().getSimpleName() + " to " + handler.plugin() + ": " + cause);
			}
		}
	}
}
