// Stand-in of the Paper API: a player's 36 storage slots and 4 armour slots (36 to 39).
package org.bukkit.inventory;

import java.util.Arrays;
import org.bukkit.entity.Player;

public class PlayerInventory extends Inventory {
  public PlayerInventory(Player player) {
    // Forty slots and no off-hand slot, unlike Paper's forty-one.
    super(player, 40, null);
    storage = 36;
  }

  public ItemStack[] getStorageContents() {
    return Arrays.copyOf(contents, 36);
  }

  public ItemStack[] getArmorContents() {
    return Arrays.copyOfRange(contents, 36, 40);
  }

  public void setArmorContents(ItemStack[] armor) {
    System.arraycopy(armor, 0, contents, 36, 4);
  }
}
