// Stand-in of the Paper API: the server: players, ticks, commands and crafting.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemCraftResult;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
  private final PluginManager pluginManager = new PluginManager(this);
  private final BukkitScheduler scheduler = new BukkitScheduler();
  private final Map<NamespacedKey, Recipe> recipes = new LinkedHashMap<>();
  private final Map<String, Player> players = new LinkedHashMap<>();
  private final World world = new World();
  private final ConsoleCommandSender console = new ConsoleCommandSender();
  private int currentTick;

  public Server() {
    System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
    Bukkit.server = this;
  }

  public PluginManager getPluginManager() {
    return pluginManager;
  }

  public BukkitScheduler getScheduler() {
    return scheduler;
  }

  public Logger getLogger() {
    return Logger.getLogger("Server");
  }

  public ConsoleCommandSender getConsoleSender() {
    return console;
  }

  public List<World> getWorlds() {
    return List.of(world);
  }

  public Collection<Player> getOnlinePlayers() {
    return List.copyOf(players.values());
  }

  public Player getPlayerExact(String name) {
    return players.get(name);
  }

  public int getCurrentTick() {
    return currentTick;
  }

  /** Advances one tick and runs the tasks that are due. */
  public void tick() {
    scheduler.mainThreadHeartbeat(++currentTick);
  }

  public Player join(String name) {
    Player player = new Player(name, new Location(world, 0, 64, 0));
    players.put(name, player);
    world.entities.add(player);
    getLogger().info(name + " joined the game");
    pluginManager.callEvent(new PlayerJoinEvent(player));
    return player;
  }

  /** Runs a typed command line; when the executor returns false the sender gets the usage. */
  public boolean dispatchCommand(CommandSender sender, String line) {
    // Only commands of enabled plug-ins are found, by the first word; Paper also resolves aliases,
    // namespaced labels and built-in commands.
    String[] words = line.trim().split("\\s+");
    for (Plugin plugin : pluginManager.getPlugins()) {
      if (plugin.isEnabled() && ((JavaPlugin) plugin).getCommand(words[0]) instanceof PluginCommand command) {
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
      }
    }
    sender.sendMessage("Unknown command. Type \"/help\" for help.");
    return false;
  }

  public boolean addRecipe(Recipe recipe) {
    return recipes.putIfAbsent(((Keyed) recipe).getKey(), recipe) == null;
  }

  public boolean removeRecipe(NamespacedKey key) {
    return recipes.remove(key) != null;
  }

  public Recipe getRecipe(NamespacedKey key) {
    return recipes.get(key);
  }

  /** A shapeless recipe matches when the grid holds exactly its ingredients, one each, in any slots. */
  public Recipe getCraftingRecipe(ItemStack[] matrix, World world) {
    // Only shapeless recipes added through addRecipe can match, by material alone; unlike Paper,
    // vanilla and shaped recipes never match here.
    List<Material> grid = Arrays.stream(matrix)
        .filter(item -> item != null && !item.getType().isAir())
        .map(ItemStack::getType).sorted().toList();
    for (Recipe recipe : recipes.values()) {
      if (recipe instanceof ShapelessRecipe shapeless && grid.equals(shapeless.getIngredientList()
          .stream().map(ItemStack::getType).sorted().toList())) {
        return recipe;
      }
    }
    return null;
  }

  /** Takes one of each ingredient; a water or lava bucket leaves an empty bucket. */
  public ItemCraftResult craftItemResult(ItemStack[] matrix, World world) {
    Recipe recipe = getCraftingRecipe(matrix, world);
    if (recipe == null) {
      return new ItemCraftResult(null, matrix.clone(), List.of());
    }
    ItemStack[] left = new ItemStack[matrix.length];
    List<ItemStack> overflow = new ArrayList<>();
    for (int i = 0; i < matrix.length; i++) {
      if (matrix[i] != null && !matrix[i].getType().isAir()) {
        left[i] = matrix[i].clone();
        left[i].setAmount(left[i].getAmount() - 1);
        Material type = matrix[i].getType();
        if (type == Material.WATER_BUCKET || type == Material.LAVA_BUCKET) {
          if (left[i].getAmount() > 0) {
            overflow.add(new ItemStack(Material.BUCKET));
          } else {
            left[i] = new ItemStack(Material.BUCKET);
          }
        }
        if (left[i].getAmount() == 0) {
          left[i] = null;
        }
      }
    }
    return new ItemCraftResult(recipe.getResult(), left, overflow);
  }

  /**
   * A player crafts from the grid and takes the result: the grid is prepared, then the result is
   * taken unless the craft event is cancelled. Returns what the player got, or null.
   */
  public ItemStack craft(Player player, ItemStack[] matrix) {
    CraftingInventory grid = new CraftingInventory();
    Recipe recipe = getCraftingRecipe(matrix, world);
    grid.setResult(recipe == null ? null : recipe.getResult());
    pluginManager.callEvent(new PrepareItemCraftEvent(recipe, new InventoryView(player, grid)));
    if (recipe == null || grid.getResult() == null) {
      return null;
    }
    CraftItemEvent event = new CraftItemEvent(recipe, player, grid);
    pluginManager.callEvent(event);
    if (event.isCancelled()) {
      return null;
    }
    ItemStack result = grid.getResult();
    ItemCraftResult done = craftItemResult(matrix, world);
    System.arraycopy(done.getResultingMatrix(), 0, matrix, 0, matrix.length);
    player.getInventory().addItem(result);
    done.getOverflowItems().forEach(player.getInventory()::addItem);
    return result;
  }
}
