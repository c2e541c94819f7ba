/*
 * Adds a water vial made by a shapeless recipe and lets a player take it only when the DuneCore
 * plugin grants a crafting role. onEnable registers the recipe, these listeners and the command,
 * then starts OfficeGear. The prepare and craft handlers ask authorizedResult what each player
 * should get, and craft checks again at the click. decorate builds both vial variants, and the
 * give command, the craft check and the verification routine all compare against those builds with
 * isSimilar, so changing decorate changes what counts as a matching vial.
 */
package com.example.duneitems;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.CrafterCraftEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.ItemCraftResult;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionType;

public final class DuneItems extends JavaPlugin implements CommandExecutor, Listener {
  /**
   * One key serves as the recipe key, the ordinary vial's item model and its byte marker.
   */
  static final NamespacedKey KEY = new NamespacedKey("dunerealms", "water_vial");
  static final NamespacedKey SMUGGLER_KEY =
      new NamespacedKey("dunerealms", "smugglers_water_vial");
  /**
   * Custom model data for ordinary vials; smuggler vials use 13102.
   */
  static final int MODEL = 13101;
  /**
   * Set only after addRecipe succeeds, so onDisable removes a recipe only when this plugin
   * registered it.
   */
  private boolean registered;
  private OfficeGear officeGear;

  @Override
  public void onEnable() {
    // A shapeless recipe: one water bucket plus one glass gives two vials, in any grid slots.
    ShapelessRecipe recipe = new ShapelessRecipe(KEY, waterVial(2));
    recipe.addIngredient(Material.WATER_BUCKET);
    recipe.addIngredient(Material.GLASS);
    // addRecipe returns false when the key is taken; throwing stops enabling before listeners, the
    // command or OfficeGear are set up.
    if (!getServer().addRecipe(recipe)) {
      throw new IllegalStateException("Water vial recipe key already registered");
    }
    registered = true;
    getServer().getPluginManager().registerEvents(this, this);
    Objects.requireNonNull(getCommand("duneitems")).setExecutor(this);
    officeGear = new OfficeGear(this);
    officeGear.start();
  }

  @Override
  public void onDisable() {
    if (registered) {
      getServer().removeRecipe(KEY);
    }
  }

  public static ItemStack waterVial(int amount) {
    // The upper bound matches the max stack size of 16 that decorate sets.
    if (amount < 1 || amount > 16) {
      throw new IllegalArgumentException("Vial stack must be 1..16");
    }
    ItemStack item = new ItemStack(Material.POTION, amount);
    PotionMeta meta = (PotionMeta) item.getItemMeta();
    decorate(meta);
    item.setItemMeta(meta);
    return item;
  }

  public static ItemStack smugglersWaterVial(int amount) {
    // Built on an ordinary vial, so this second decorate call has to clear the ordinary marker
    // already stored.
    ItemStack item = waterVial(amount);
    PotionMeta meta = (PotionMeta) item.getItemMeta();
    decorate(meta, true);
    item.setItemMeta(meta);
    return item;
  }

  static void decorate(PotionMeta meta) {
    decorate(meta, false);
  }

  static void decorate(PotionMeta meta, boolean smuggler) {
    meta.setBasePotionType(PotionType.WATER);
    meta.getPersistentDataContainer()
        .set(
            OfficeGear.QUALITY,
            PersistentDataType.STRING,
            (smuggler ? Quality.UNCOMMON : Quality.COMMON).id());
    meta.displayName(
        Component.text(
                smuggler ? "Smugglers Vial of Water" : "Vial of Water", NamedTextColor.AQUA)
            .decoration(TextDecoration.ITALIC, false));
    meta.lore(
        List.of(
            Component.text("Water is the gift of life", NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, true),
            Component.text(
                    "Quality: " + (smuggler ? Quality.UNCOMMON : Quality.COMMON).label(),
                    smuggler ? NamedTextColor.GREEN : NamedTextColor.WHITE)
                .decoration(TextDecoration.ITALIC, false),
            Component.text(
                    smuggler
                        ? "Unmarked water, carried beyond the registry."
                        : "Sealed under a licensed water seller's authority.",
                    NamedTextColor.DARK_GRAY)
                .decoration(TextDecoration.ITALIC, true)));
    // Each variant ends with one marker: the smuggler path sets SMUGGLER_KEY and removes KEY,
    // which waterVial had already stored on this meta.
    meta.getPersistentDataContainer().set(smuggler ? SMUGGLER_KEY : KEY, PersistentDataType.BYTE, (byte) 1);
    if (smuggler) {
      meta.getPersistentDataContainer().remove(KEY);
    }
    meta.setItemModel(smuggler ? SMUGGLER_KEY : KEY);
    meta.setCustomModelData(smuggler ? 13102 : MODEL);
    meta.setMaxStackSize(16);
  }

  private String role(Player player) {
    // The role is read reflectively from a waterVialCraftingRole(UUID) method on DuneCore. An
    // absent or disabled plugin, a missing method, a thrown exception or any value other than the
    // two exact strings all give "none", which denies crafting.
    Plugin core = getServer().getPluginManager().getPlugin("DuneCore");
    if (core == null || !core.isEnabled()) {
      return "none";
    }
    try {
      Object result =
          core.getClass().getMethod("waterVialCraftingRole", UUID.class)
              .invoke(core, player.getUniqueId());
      return "official".equals(result) ? "official" : "smuggler".equals(result) ? "smuggler" : "none";
    } catch (ReflectiveOperationException | RuntimeException ignored) {
      return "none";
    }
  }

  private boolean ours(Recipe recipe) {
      // Matches by recipe key only; a null recipe, as returned when nothing matches, fails the
      // instanceof and gives false.
      return recipe instanceof Keyed keyed && KEY.equals(keyed.getKey());
  }

  /**
   * null for "none" means no result is offered.
   */
  ItemStack authorizedResult(Player player) {
      return switch (role(player)) {
        case "official" -> waterVial(2);
        case "smuggler" -> smugglersWaterVial(2);
        default -> null;
      };
  }

  @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
  public void automatedCraft(CrafterCraftEvent event) {
      if (ours(event.getRecipe())) {
          event.setCancelled(true);
      }
  }

  @EventHandler(priority = EventPriority.HIGHEST)
  public void prepare(PrepareItemCraftEvent event) {
      if (!ours(event.getRecipe())) {
          return;
      }
    // A non-player viewer or a player without a role sees an empty result slot.
    event
        .getInventory()
        .setResult(event.getView().getPlayer() instanceof Player p ? authorizedResult(p) : null);
  }

  @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
  public void craft(CraftItemEvent event) {
      if (!ours(event.getRecipe())) {
          return;
      }
    ItemStack expected =
        event.getWhoClicked() instanceof Player p ? authorizedResult(p) : null;
    ItemStack current = event.getCurrentItem();
    // The result is derived again rather than trusted from the slot, which catches a role lost
    // between preparing and clicking. The craft goes through only if the slot holds exactly two
    // vials similar to the role's vial. On cancel, the slot is reset to the expected result, or
    // emptied when there is none.
    if (expected == null || current == null || current.getAmount() != 2 || !current.isSimilar(expected)) {
      event.setCancelled(true);
      event.getInventory().setResult(expected);
    }
  }

  private void verifyRecipe() {
    // getFirst throws when no world is loaded; onCommand reports that as a failure.
    World world = getServer().getWorlds().getFirst();
    for (int bucket = 0; bucket < 9; bucket++) {
      // Glass goes one and four slots after the bucket, wrapping at 9, so bucket 8 gives glass 0
      // and 3. Nine bucket slots times two gives 18 placements, and the 64-glass stack checks that
      // stack size does not block the match.
      for (int glass : new int[] {(bucket + 1) % 9, (bucket + 4) % 9}) {
        ItemStack[] matrix = new ItemStack[9];
        matrix[bucket] = new ItemStack(Material.WATER_BUCKET);
        matrix[glass] = new ItemStack(Material.GLASS, 64);
        Recipe matched = getServer().getCraftingRecipe(matrix, world);
        if (!ours(matched) || matched.getResult().getAmount() != 2 || !matched.getResult().isSimilar(waterVial(2))) {
            throw new IllegalStateException("Placement/output mismatch bucket=" + bucket + " glass=" + glass);
        }
      }
    }
    // Opposite corners in both orders span the whole grid.
    for (int[] corners : new int[][] {{0, 8}, {8, 0}, {2, 6}, {6, 2}}) {
        verifyNativeRemainder(world, corners[0], corners[1]);
    }
    // Empty and lava buckets must not satisfy the water bucket ingredient.
    for (Material bucket : new Material[] {Material.BUCKET, Material.LAVA_BUCKET}) {
        ItemStack[] invalid = new ItemStack[9];
        invalid[0] = new ItemStack(bucket);
        invalid[1] = new ItemStack(Material.GLASS);
        if (ours(getServer().getCraftingRecipe(invalid, world))) {
            throw new IllegalStateException("Invalid bucket accepted");
        }
    }
    ItemStack[] pane = new ItemStack[9];
    pane[0] = new ItemStack(Material.WATER_BUCKET);
    pane[1] = new ItemStack(Material.GLASS_PANE);
    if (ours(getServer().getCraftingRecipe(pane, world))) {
        throw new IllegalStateException("Glass pane accepted");
    }
  }

  private void verifyNativeRemainder(World world, int bucket, int glass) {
      ItemStack[] matrix = new ItemStack[9];
      matrix[bucket] = new ItemStack(Material.WATER_BUCKET);
      matrix[glass] = new ItemStack(Material.GLASS, 64);
      // craftItemResult runs the server's own crafting on the matrix, so the leftovers are what a
      // real craft would leave.
      ItemCraftResult result = getServer().craftItemResult(matrix, world);
      ItemStack output = result.getResult();
      if (output == null || output.getAmount() != 2 || !output.isSimilar(waterVial(2))) {
          throw new IllegalStateException("Native output mismatch");
      }
      int emptyBuckets = 0;
      int glassRemaining = 0;
      int fullBuckets = 0;
      // Leftovers can stay in the matrix or come back as overflow, so both are counted together.
      var remainder = new ArrayList<ItemStack>(Arrays.asList(result.getResultingMatrix()));
      remainder.addAll(result.getOverflowItems());
      for (ItemStack item : remainder) {
          if (item == null) {
              continue;
          }
          if (item.getType() == Material.BUCKET) emptyBuckets += item.getAmount();
          if (item.getType() == Material.WATER_BUCKET) fullBuckets += item.getAmount();
          if (item.getType() == Material.GLASS) glassRemaining += item.getAmount();
      }
      // One craft must turn the water bucket into one empty bucket and use one glass, so 64
      // becomes 63.
      if (emptyBuckets != 1 || fullBuckets != 0 || glassRemaining != 63) {
          throw new IllegalStateException("Ingredient remainder mismatch: grid bucket=" + bucket + " glass=" + glass
              + " emptyBuckets=" + emptyBuckets + " fullBuckets=" + fullBuckets + " glassRemaining=" + glassRemaining
              + " matrix=" + describe(result.getResultingMatrix()) + " overflow="
              + describe(result.getOverflowItems().toArray(ItemStack[]::new)));
      }
      // The leftover grid, an empty bucket plus 63 glass, must not match the recipe again.
      if (ours(getServer().getCraftingRecipe(result.getResultingMatrix(), world))) {
          throw new IllegalStateException("Empty bucket incorrectly recrafted");
      }
  }

  /**
   * Lists non-air slots as index:TYPExamount, for example [0:BUCKETx1,8:GLASSx63]; skipped slots
   * keep their index numbers.
   */
  private static String describe(ItemStack[] items) {
      var text = new StringJoiner(",", "[", "]");
      for (int i = 0; i < items.length; i++) {
          if (items[i] != null && !items[i].getType().isAir()) {
              text.add(i + ":" + items[i].getType() + "x" + items[i].getAmount());
          }
      }
      return text.toString();
  }

  public void onPoliticalAuthorityChanged() {
    // runTask schedules the audit on the server's main thread. The null check covers a call before
    // onEnable has created officeGear.
    getServer()
        .getScheduler()
        .runTask(
            this,
            () -> {
              for (Player p : getServer().getOnlinePlayers()) {
                if (officeGear != null) officeGear.audit(p);
              }
            });
  }

  public boolean isOfficeGearEligible(Player player, ItemStack item) {
    // Returns false until OfficeGear exists.
    return officeGear != null && officeGear.eligible(player, item);
  }

  /**
   * Non-numbers and values outside 1..1024 both raise the same IllegalArgumentException, whose
   * message onCommand shows to the sender.
   */
  static int count(String input) {
    int count;
    try {
      count = Integer.parseInt(input);
    } catch (NumberFormatException ex) {
      throw new IllegalArgumentException("Count must be 1..1024");
    }
    if (count < 1 || count > 1024) {
      throw new IllegalArgumentException("Count must be 1..1024");
    }
    return count;
  }

  @Override
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    // The offices menu is handled before the permission check, so any player can open it.
    if (args.length == 1 && args[0].equalsIgnoreCase("offices")) {
      if (sender instanceof Player player && officeGear != null) officeGear.menu(player);
      else sender.sendMessage("This menu is available in game.");
      return true;
    }
    if (!sender.hasPermission("duneitems.admin")) {
      sender.sendMessage(
          Component.text("You do not have permission.", NamedTextColor.RED));
      return true;
    }
    if (args.length == 1 && args[0].equalsIgnoreCase("verifyrecipe")) {
      if (sender instanceof Player) {
        sender.sendMessage("Verification is console-only.");
        return true;
      }
      try {
        verifyRecipe();
        sender.sendMessage("DuneItems recipe verification PASS:18 placement matches/output2,4 full-grid native bucket remainders,stacked glass64->63,invalid inputs.");
      } catch (RuntimeException ex) {
        sender.sendMessage("DuneItems recipe verification FAILED: " + ex.getMessage());
      }
      return true;
    }
    // Only "give <player> <water_vial|smugglers_water_vial> [count]" gets past here; returning
    // false makes the server print the command's usage.
    if (args.length < 3
        || args.length > 4
        || !args[0].equalsIgnoreCase("give")
        || (!args[2].equals("water_vial") && !args[2].equals("smugglers_water_vial"))) {
      return false;
    }
    Player target = getServer().getPlayerExact(args[1]);
    if (target == null) {
      sender.sendMessage(
          Component.text("Player must be online.", NamedTextColor.RED));
      return true;
    }
    int count;
    try {
      count = count(args.length == 4 ? args[3] : "1");
    } catch (IllegalArgumentException ex) {
      sender.sendMessage(
          Component.text(ex.getMessage(), NamedTextColor.RED));
      return true;
    }
    boolean smuggler = args[2].equals("smugglers_water_vial");
    int capacity = 0;
    // The one-vial sample serves only for isSimilar, which ignores amount.
    ItemStack sample = smuggler ? smugglersWaterVial(1) : waterVial(1);
    for (ItemStack stack : target.getInventory().getStorageContents()) {
      // Space is counted before anything is given, so a request that does not fit gives nothing.
      // An empty slot holds 16, a matching vial stack holds its free space and anything else holds
      // none. Two empty slots and a stack of 10 give 16 + 16 + 6 = 38.
      capacity += stack == null || stack.getType().isAir() ? 16 : stack.isSimilar(sample) ? Math.max(0, 16 - stack.getAmount()) : 0;
    }
    if (capacity < count) {
      sender.sendMessage(
          Component.text(
              "Not enough inventory space; nothing given.", NamedTextColor.RED));
      return true;
    }
    // Gives stacks of at most 16, the builders' limit, so 40 becomes 16, 16 and 8.
    for (int remaining = count; remaining > 0; ) {
      int size = Math.min(16, remaining);
      target.getInventory().addItem(smuggler ? smugglersWaterVial(size) : waterVial(size));
      remaining -= size;
    }
    sender.sendMessage(
        Component.text(
            "Gave " + count + " Vial of Water to " + target.getName() + ".",
            NamedTextColor.AQUA));
    return true;
  }
}
