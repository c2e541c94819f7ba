// Stand-in of the Paper API: a plug-in's main class.
package org.bukkit.plugin.java;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public class JavaPlugin implements Plugin {
  private Server server;
  private String name;
  private boolean enabled;
  private final Map<String, PluginCommand> commands = new HashMap<>();

  /** Called by the loader with what the plug-in's description declares. */
  public final void init(Server server, String name, Map<String, Map<String, Object>> commands) {
    this.server = server;
    this.name = name;
    commands.forEach((label, spec) -> this.commands.put(label, new PluginCommand((String) spec.get("usage"))));
  }

  @Override
  public Server getServer() {
    return server;
  }

  @Override
  public String getName() {
    return name;
  }

  public Logger getLogger() {
    return Logger.getLogger(name);
  }

  public PluginCommand getCommand(String name) {
    return commands.get(name);
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  /** Enabling calls onEnable, disabling calls onDisable. */
  public final void setEnabled(boolean enabled) {
    // Here the hooks run even when the state does not change, whereas Bukkit calls onEnable or
    // onDisable only on an actual change.
    this.enabled = enabled;
    if (enabled) {
      onEnable();
    } else {
      onDisable();
    }
  }

  public void onEnable() {}

  public void onDisable() {}
}
