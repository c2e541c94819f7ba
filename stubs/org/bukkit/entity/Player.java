// Stand-in of the Paper API: a player, who holds a permission when op; what a player is sent is printed and kept.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender, InventoryHolder {
  private final String name;
  private final PlayerInventory inventory = new PlayerInventory(this);
  private final List<String> messages = new ArrayList<>();
  private boolean op;
  private InventoryView openInventory;

  public Player(String name, Location location) {
    super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public PlayerInventory getInventory() {
    return inventory;
  }

  /** Players never leave this stand-in server. */
  public boolean isOnline() {
    return true;
  }

  public void setOp(boolean op) {
    this.op = op;
  }

  @Override
  public boolean hasPermission(String permission) {
    // Only op decides here; Paper also gives non-ops permissions that default to true.
    return op;
  }

  @Override
  public void sendMessage(Component message) {
    String text = PlainTextComponentSerializer.plainText().serialize(message);
    messages.add(text);
    System.out.println("[to " + name + "] " + text);
  }

  public List<String> getMessages() {
    return messages;
  }

  public void openInventory(Inventory inventory) {
    openInventory = new InventoryView(this, inventory);
    List<String> items = new ArrayList<>();
    for (var item : inventory.getContents()) {
      if (item != null) {
        items.add(PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName()));
      }
    }
    System.out.println("[" + name + " opens] " + PlainTextComponentSerializer.plainText()
        .serialize(inventory.title()) + " " + items);
  }

  public void closeInventory() {
    openInventory = null;
  }

  public InventoryView getOpenInventory() {
    // Null when nothing is open, unlike Paper, which gives the player's own inventory view.
    return openInventory;
  }
}
