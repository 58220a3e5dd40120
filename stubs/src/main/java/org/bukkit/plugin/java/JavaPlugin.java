// Stand-in for the game server's API: the base class of a plug-in that the stand-in server loads
// from plugin.yml; its config lives in plugins/<name>/config.yml under the server's folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
	private Server server;
	private String name, version;
	private File configFile;
	private FileConfiguration config;

	public final void init(Server server, String name, String version) {
		this.server = server;
		this.name = name;
		this.version = version;
		configFile = new File(server.getFolder(), "plugins/" + name + "/config.yml");
	}

	public Server getServer() {
		return server;
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			try {
				config = FileConfiguration.load(configFile);
			}
			catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		}
		catch (IOException ex) {
			System.out.println("Could not save " + configFile + ": " + ex);
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}

	@Override
	public String toString() {
		return name + " v" + version;
	}
}
