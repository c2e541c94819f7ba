/*
 * Builds a chest inventory with one paper item per choice, in list order, sends the body as a chat
 * message, and then opens the chest. The Menu holder ties each opened inventory to its plugin and
 * its choice list. That lets the single shared click listener tell its own menus apart from others
 * and map a raw slot back to a choice. show registers the listener the first time it is called for
 * a given plugin.
 */
package com.example.dunegui;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

/**
 * Chest menus of paper choices. A click in the menu is cancelled; a click on a choice closes the
 * menu and runs its action on the next tick.
 */
public final class NativeMenus implements Listener {
  /**
   * The art names the picture a richer client shows; the chest menu has no place for it.
   */
  public record Choice(String title, String description, Runnable action, String art) {
    /**
     * The three-argument form leaves art null.
     */
    public Choice(String title, String description, Runnable action) {
      this(title, description, action, null);
    }
  }

  /**
   * Plugins that already have a listener registered. Without this check every show call would
   * register another listener, and a single click would schedule its action once per listener.
   */
  private static final Set<Plugin> LISTENING = new HashSet<>();

  private static final class Menu implements InventoryHolder {
    private final Plugin plugin;
    private final List<Choice> choices;
    private Inventory inventory;

    private Menu(Plugin plugin, List<Choice> choices) {
      this.plugin = plugin;
      // Copied so that later changes to the caller's list cannot shift which choice a slot runs.
      // List.copyOf also rejects null elements.
      this.choices = List.copyOf(choices);
    }

    @Override
    public Inventory getInventory() {
      return inventory;
    }
  }

  public static void show(
      Plugin plugin, Player player, String title, String body, List<Choice> choices) {
    if (LISTENING.add(plugin)) {
      plugin.getServer().getPluginManager().registerEvents(new NativeMenus(), plugin);
    }
    Menu menu = new Menu(plugin, choices);
    Inventory inventory =
        Bukkit.createInventory(menu, Math.max(1, (choices.size() + 8) / 9) * 9, Component.text(title));
    menu.inventory = inventory;
    for (int slot = 0; slot < choices.size(); slot++) {
      ItemStack item = new ItemStack(Material.PAPER);
      ItemMeta meta = item.getItemMeta();
      meta.displayName(
          Component.text(choices.get(slot).title(), NamedTextColor.GOLD)
              .decoration(TextDecoration.ITALIC, false));
      meta.lore(List.of(Component.text(choices.get(slot).description(), NamedTextColor.GRAY)));
      item.setItemMeta(meta);
      inventory.setItem(slot, item);
    }
    player.sendMessage(body);
    player.openInventory(inventory);
  }

  @EventHandler
  public void click(InventoryClickEvent event) {
    if (!(event.getInventory().getHolder() instanceof Menu menu)) {
      return;
    }
    event.setCancelled(true);
    int slot = event.getRawSlot();
    // Raw slots below the chest's size address the chest itself, so only the filled slots 0 to
    // choices-1 run anything. Clicks on empty chest slots, in the player's own inventory, or
    // outside the window (a negative raw slot) stay cancelled and do nothing.
    if (slot >= 0 && slot < menu.choices.size()) {
      menu.plugin
          .getServer()
          .getScheduler()
          .runTask(
              menu.plugin,
              () -> {
                // The slot was captured when clicked, so the task runs the choice that was under
                // the cursor at that moment.
                event.getWhoClicked().closeInventory();
                menu.choices.get(slot).action().run();
              });
    }
  }

  private NativeMenus() {}
}
