// Stand-in of the Paper server's start: enables the DuneCore stand-in and the plug-ins, joins the named players, reads console lines.
package org.bukkit.craftbukkit;

import java.io.IOException;
import java.util.Map;
import java.util.Scanner;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Main {
  /** "NAME: line" is typed by that player, any other line by the console; "stop" ends. */
  public static void main(String[] args) throws IOException {
    Server server = new Server();
    PluginManager plugins = server.getPluginManager();
    plugins.enablePlugin(plugins.loadPlugin(Map.of("name", "DuneCore", "main", "com.example.dunecore.DuneCore")));
    plugins.enablePlugin(plugins.loadPlugin("plugin.yml"));
    for (String name : args) {
      server.join(name);
    }
    Scanner in = new Scanner(System.in);
    // Unlike a real server, time advances one tick per console line, after that line runs.
    for (String line; in.hasNextLine() && !(line = in.nextLine().strip()).equals("stop"); server.tick()) {
      String[] typed = line.split(": ", 2);
      Player player = typed.length == 2 ? server.getPlayerExact(typed[0]) : null;
      server.dispatchCommand(player != null ? player : server.getConsoleSender(), player != null ? typed[1] : line);
    }
    plugins.disablePlugins();
  }

  private Main() {}
}
