// Stand-in of the Paper API: static access to the one running server.
package org.bukkit;

import net.kyori.adventure.text.Component;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public final class Bukkit {
  static Server server;

  public static int getCurrentTick() {
    return server.getCurrentTick();
  }

  public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
    // Any size is accepted here, unlike Bukkit, which rejects a size that is not a multiple of 9
    // from 9 to 54.
    return new Inventory(holder, size, title);
  }

  private Bukkit() {}
}
