// Stand-in for the game server's API: the colours the plug-in uses, as section-sign codes.
package org.bukkit;

public enum ChatColor {
	BLUE('9'), GOLD('6'), RED('c'), WHITE('f');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}

	public static String stripColor(String text) {
		return text.replaceAll("\u00a7.", "");
	}
}
