// Stand-in of the Paper API: a loaded plug-in.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
  Server getServer();

  String getName();

  boolean isEnabled();
}
