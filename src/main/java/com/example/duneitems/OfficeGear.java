/*
 * Keeps elected-office armor kits bound to the player and the term that earned them. Office and
 * term data come from the core plugin by reflection and are cached per player per server tick in
 * snapshots. menu lists current offices, and claim issues a four-piece dyed leather kit inside the
 * core plugin's inventory transaction, writing a receipt row keyed by office and term. Kit pieces
 * carry office, term, owner and quality tags in persistent data, and eligible compares them with
 * the player's current offices. start must run first: it registers the listeners and sets ready,
 * and without ready every claim is refused.
 */
package com.example.duneitems;

import com.destroystokyo.paper.event.player.PlayerArmorChangeEvent;
import com.example.dunegui.NativeMenus;
import com.example.dunegui.PublicNames;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDispenseArmorEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

final class OfficeGear implements Listener {
    /**
     * Presence of OFFICE is what tagged tests; OWNER holds a UUID string and is read by pickup and
     * bindDrop on any item that has it, even without OFFICE.
     */
    static final NamespacedKey OFFICE = new NamespacedKey("dunerealms", "political_office");
    static final NamespacedKey TERM = new NamespacedKey("dunerealms", "political_term");
    static final NamespacedKey OWNER = new NamespacedKey("dunerealms", "political_owner");
    static final NamespacedKey QUALITY = new NamespacedKey("dunerealms", "quality");
    private final DuneItems plugin;
    /**
     * Set only after the receipt table is created; while false, claim refuses every request, so a
     * missing core plugin or a failed table setup disables claims until start runs again.
     */
    private boolean ready;

    /**
     * tick is the server tick of the lookup; offices maps office key to term id and is immutable.
     */
    private record Snapshot(int tick, Map<String, String> offices) {
    }

    /**
     * Keyed by player UUID and cleared on quit; only handlers and scheduler tasks touch it.
     */
    private final Map<UUID, Snapshot> snapshots = new HashMap<>();

    OfficeGear(DuneItems plugin) {
        this.plugin = plugin;
    }

    /**
     * Returns null when the core plugin is absent or disabled; offices and start then skip, while
     * kit and claim fail through requireNonNull inside their try blocks.
     */
    private Plugin core() {
        Plugin p = plugin.getServer().getPluginManager().getPlugin("DuneCore");
        return p == null || !p.isEnabled() ? null : p;
    }

    void start() {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        // Periodically strips worn regalia whose elected term is no longer current.
        plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            // First run comes 1 tick after start, then every 100 ticks (5 seconds at 20 ticks per
            // second), auditing each online player with a fresh lookup.
            for (Player p : plugin.getServer().getOnlinePlayers()) {
                audit(p);
            }
        }, 1L, 100L);
        Plugin core = core();
        if (core == null) return;
        try {
            // Both the shared database and its connect method are found by name; any reflection or
            // SQL failure lands in the catch and leaves ready false.
            Object db = core.getClass().getMethod("sharedDatabase").invoke(core);
            try (Connection c = (Connection) db.getClass().getMethod("connect").invoke(db); Statement s = c.createStatement()) {
                OfficeBlueprint.initialize(s);
                // The primary key on (office_key, term_id) makes a second insert for the same
                // office and term fail whoever claims it, which is what enforces one kit per term.
                s.executeUpdate("CREATE TABLE IF NOT EXISTS dune_office_kit_claims (" +
                        "office_key VARCHAR(96) NOT NULL,term_id VARCHAR(190) NOT NULL," +
                        "owner_uuid VARCHAR(36) NOT NULL," +
                        "claimed_at DATETIME(6) NOT NULL DEFAULT CURRENT_TIMESTAMP(6)," +
                        "PRIMARY KEY(office_key,term_id)) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4");
            }
            ready = true;
        } catch (Exception ex) {
            plugin.getLogger().warning("Office kit receipts unavailable; claims disabled.");
        }
    }

    // Cached for one tick per player; callers passing fresh force a new lookup.
    Map<String, String> offices(Player player, boolean fresh) {
        int tick = Bukkit.getCurrentTick();
        Snapshot old = snapshots.get(player.getUniqueId());
        // Example: two non-fresh calls in tick 500 do a single reflective lookup; a fresh call
        // always looks up again and overwrites the snapshot.
        if (!fresh && old != null && old.tick() == tick) return old.offices();
        Map<String, String> answer = Map.of();
        Plugin core = core();
        if (core != null) try {
            Object raw = core.getClass().getMethod("currentPoliticalOffices", UUID.class)
                    .invoke(core, player.getUniqueId());
            // Keeps only String pairs whose key passes validOffice and whose term is non-blank and
            // at most 190 characters, the width of term_id. A non-map result or any exception
            // leaves the empty map, which is still cached, so the player holds no office until the
            // next lookup.
            if (raw instanceof Map<?, ?> map) {
                Map<String, String> valid = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : map.entrySet()) if (e.getKey() instanceof String key
                        && e.getValue() instanceof String term && validOffice(key)
                        && !term.isBlank() && term.length() <= 190) valid.put(key, term);
                answer = Map.copyOf(valid);
            }
        } catch (Exception ignored) {
        }
        snapshots.put(player.getUniqueId(), new Snapshot(tick, answer));
        return answer;
    }

    /**
     * matches needs the whole string, with exact case: "water-steward:Atreides" passes,
     * "water-steward:atreides" and "emperor:Corrino" fail.
     */
    static boolean validOffice(String office) {
        return office.equals("emperor") || office.matches(
                "(house-leader|water-steward|spice-steward):(Fremen|Harkonnen|Corrino|Atreides|Ordos)");
    }

    static boolean tagged(ItemStack item) {
        return item != null && item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer()
                .has(OFFICE, PersistentDataType.STRING);
    }

    boolean eligible(Player player, ItemStack item) {
        // Untagged items return true without touching the core plugin.
        return !tagged(item) || eligible(player, item, offices(player, false));
    }

    /**
     * Null or untagged items are always eligible. A tagged item needs the stored owner to equal
     * the player's UUID and the stored term to equal the player's current term for that office.
     * Example: term "t7" for emperor against {emperor=t8} gives false; a missing term tag also
     * gives false.
     */
    static boolean eligible(Player player, ItemStack item, Map<String, String> offices) {
        if (item == null || !item.hasItemMeta()) return true;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        if (!pdc.has(OFFICE, PersistentDataType.STRING)) return true;
        String office = pdc.get(OFFICE, PersistentDataType.STRING);
        String term = pdc.get(TERM, PersistentDataType.STRING);
        String owner = pdc.get(OWNER, PersistentDataType.STRING);
        return player.getUniqueId().toString().equals(owner) && term != null
                && term.equals(offices.get(office));
    }

    void menu(Player player) {
        // Fresh lookup so the menu reflects current offices. Each choice captures office and term
        // as shown, and claim checks them again.
        Map<String, String> offices = offices(player, true);
        List<NativeMenus.Choice> choices = new ArrayList<>();
        for (Map.Entry<String, String> office : offices.entrySet()) choices.add(new NativeMenus.Choice(
                officeTitle(office.getKey()) + " - " + PublicNames.text("Stillsuit"),
                "Uncommon - Four pieces - Bound to your elected term - One kit per term",
                () -> claim(player, office.getKey(), office.getValue()), officeArt(office.getKey())));
        // Audits worn gear, then reopens the menu with another fresh lookup.
        choices.add(new NativeMenus.Choice("Review worn office gear",
                "Recheck your current office authority", () -> {
            audit(player);
            menu(player);
        }));
        NativeMenus.show(plugin, player, "Imperial Regalia", offices.isEmpty()
                ? "No current elected office. House stewardship requires its current elected leader and an active imperial appointment."
                : "Current elected offices only. Regalia cannot be used after the term ends.",
                choices);
    }

    /**
     * "emperor" gives "Emperor" with no house; "spice-steward:Ordos" gives "Spice Steward - " plus
     * the public name of Ordos. Invalid keys throw.
     */
    static String officeTitle(String office) {
        if (office.equals("emperor")) return "Emperor";
        String[] parts = office.split(":", 2);
        if (parts.length != 2 || !validOffice(office)) throw new IllegalArgumentException("Unknown office");
        String title = switch (parts[0]) {
            case "house-leader" -> "House Leader";
            case "water-steward" -> "Water Steward";
            case "spice-steward" -> "Spice Steward";
            default -> throw new IllegalArgumentException("Unknown office");
        };
        return title + " - " + PublicNames.text(parts[1]);
    }

    /**
     * House leaders get null, so their kit keeps the base dye unless a blueprint supplies a color.
     */
    static Color officeColor(String office) {
        return office.equals("emperor") ? Color.fromRGB(87, 31, 130)
                : office.startsWith("water-steward:") ? Color.fromRGB(34, 145, 185)
                : office.startsWith("spice-steward:") ? Color.fromRGB(210, 135, 25) : null;
    }

    private static String officeArt(String office) {
        // The house is the text after the first colon; emperor has none and falls to the default
        // art.
        String house = office.contains(":") ? office.substring(office.indexOf(':') + 1) : "";
        String file = switch (house) {
            case "Fremen" -> "faction-fremen-vrijduin-heraldic.png";
            case "Atreides" -> "faction-atreides-aerdrecht-heraldic.png";
            case "Harkonnen" -> "faction-harkonnen-harkveen-heraldic.png";
            case "Corrino" -> "faction-corrino-korenholt-heraldic.png";
            case "Ordos" -> "faction-ordos-oordwijk-heraldic.png";
            default -> "imperial-portal.png";
        };
        return "https://www.portal.example/assets/gui/" + file;
    }

    // Normalizes a faction name to its canonical spelling.
    static String canonicalFaction(Object value) {
        // Matching ignores case and returns the canonical spelling, so "atreides" becomes
        // "Atreides". Non-strings and unmatched names throw.
        if (value instanceof String faction) for (String canonical : List.of(
                "Fremen", "Harkonnen", "Corrino", "Atreides", "Ordos"))
            if (canonical.equalsIgnoreCase(faction)) return canonical;
        throw new IllegalStateException("Authoritative faction unavailable");
    }

    /**
     * Only the emperor falls back, to the Corrino kit, when the core plugin reports no usable
     * faction; every other office rethrows.
     */
    static String kitFaction(Object actual, String office) {
        try {
            return canonicalFaction(actual);
        } catch (IllegalStateException invalid) {
            if ("emperor".equals(office)) return "Corrino";
            throw invalid;
        }
    }

    /**
     * Asks the core plugin for the player's faction and that faction's kit, keeps only
     * leather-armor items, and clones each one so the returned base items stay unchanged. The dye
     * is the blueprint color when present, else officeColor.
     */
    private List<ItemStack> kit(Player player, String office, String term,
                                Optional<OfficeBlueprint> blueprint) throws Exception {
        Plugin core = Objects.requireNonNull(core());
        Object actualFaction = core.getClass().getMethod("factionOf", Player.class)
                .invoke(core, player);
        String faction = kitFaction(actualFaction, office);
        Object raw = core.getClass().getMethod("createFactionKit", String.class).invoke(core, faction);
        if (raw instanceof List<?> base) {
            List<ItemStack> pieces = new ArrayList<>();
            for (Object value : base) if (value instanceof ItemStack original &&
                    original.getItemMeta() instanceof LeatherArmorMeta) {
                ItemStack copy = original.clone();
                LeatherArmorMeta meta = (LeatherArmorMeta) copy.getItemMeta();
                Color dye = blueprint.map(OfficeBlueprint::color).orElseGet(() -> officeColor(office));
                if (dye != null) meta.setColor(dye);
                // The name is the blueprint name or the office title plus the public stillsuit
                // name, then the piece type: LEATHER_CHESTPLATE ends in "chestplate".
                meta.displayName(Component.text((blueprint.map(OfficeBlueprint::name)
                        .orElseGet(() -> officeTitle(office) + " " + PublicNames.text("Stillsuit")))
                        + " " + copy.getType().name().replace("LEATHER_", "").toLowerCase(Locale.ROOT),
                        NamedTextColor.GOLD).decoration(TextDecoration.ITALIC, false));
                // Existing quality lines are dropped, ignoring case, so only the Uncommon line
                // added below remains.
                List<Component> lore = new ArrayList<>(meta.lore() == null ? List.of() : meta.lore());
                lore.removeIf(line -> PlainTextComponentSerializer.plainText().serialize(line)
                        .toLowerCase(Locale.ROOT).startsWith("quality:"));
                blueprint.ifPresent(definition -> definition.lore().forEach(line -> lore.add(
                        Component.text(line, NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false))));
                lore.add(Component.text("Quality: Uncommon", NamedTextColor.GREEN)
                        .decoration(TextDecoration.ITALIC, false));
                lore.add(Component.text("Elected office: " + officeTitle(office), NamedTextColor.GRAY));
                lore.add(Component.text("Bound to " + player.getName() + " and this elected term.",
                        NamedTextColor.DARK_GRAY));
                meta.lore(lore);
                PersistentDataContainer pdc = meta.getPersistentDataContainer();
                pdc.set(OFFICE, PersistentDataType.STRING, office);
                pdc.set(TERM, PersistentDataType.STRING, term);
                pdc.set(OWNER, PersistentDataType.STRING, player.getUniqueId().toString());
                pdc.set(QUALITY, PersistentDataType.STRING, Quality.UNCOMMON.id());
                copy.setItemMeta(meta);
                pieces.add(copy);
            }
            // Needs exactly four pieces of four distinct types; two helmets plus two boots fail.
            // The exception reaches claim's transaction before any receipt is written.
            if (pieces.size() != 4 || pieces.stream().map(ItemStack::getType).distinct().count() != 4L)
                throw new IllegalStateException("Incomplete faction armor factory");
            return pieces;
        }
        throw new IllegalStateException("Kit unavailable");
    }

    static void insertReceipt(Connection c, String office, String term, UUID owner) throws SQLException {
        try (PreparedStatement q = c.prepareStatement(
                "INSERT INTO dune_office_kit_claims(office_key,term_id,owner_uuid) VALUES(?,?,?)")) {
            q.setString(1, office);
            q.setString(2, term);
            q.setString(3, owner.toString());
            // A duplicate office and term already fails on the primary key before this count
            // check.
            if (q.executeUpdate() != 1) throw new SQLException("Receipt insert did not affect one row");
        }
    }

    private void claim(Player player, String office, String term) {
        // Cheap checks before any database work: ready, still online, and the term still current
        // on a fresh lookup.
        if (!ready || !player.isOnline() || !term.equals(offices(player, true).get(office))) {
            player.sendMessage("Current elected authority and shared receipts are required.");
            return;
        }
        int empty = 0;
        // Counts null or air storage slots; the kit always has four pieces, so four are required.
        for (ItemStack i : player.getInventory().getStorageContents()) if (i == null || i.getType().isAir()) empty++;
        if (empty < 4) {
            player.sendMessage("Make four empty inventory slots before claiming.");
            return;
        }
        try {
            Plugin core = Objects.requireNonNull(core());
            // Steps run in this order: shared lock on the politics row id 1, term recheck,
            // exclusive lock on the player's profile row, kit build with any blueprint, receipt
            // insert, then item grant. The receipt goes in before the items, so a duplicate claim
            // fails before anything is added. All exceptions are wrapped as unchecked because a
            // Consumer cannot throw checked ones.
            Consumer<Connection> operation = c -> {
                try {
                    try (PreparedStatement authority = c.prepareStatement(
                            "SELECT id FROM dune_politics WHERE id=1 FOR SHARE");
                         ResultSet row = authority.executeQuery()) {
                        if (!row.next()) throw new IllegalStateException("Political authority unavailable");
                    }
                    if (!term.equals(offices(player, true).get(office)))
                        throw new IllegalStateException("Office changed");
                    try (PreparedStatement profile = c.prepareStatement(
                            "SELECT uuid FROM dune_players WHERE uuid=? FOR UPDATE")) {
                        profile.setString(1, player.getUniqueId().toString());
                        try (ResultSet row = profile.executeQuery()) {
                            if (!row.next()) throw new IllegalStateException("Shared profile unavailable");
                        }
                    }
                    List<ItemStack> kit = kit(player, office, term,
                            OfficeBlueprint.load(c, player.getUniqueId(), office, term));
                    insertReceipt(c, office, term, player.getUniqueId());
                    // addItem returns the leftovers; any leftover means the free-slot count no
                    // longer held.
                    for (ItemStack piece : kit) if (!player.getInventory().addItem(piece).isEmpty())
                        throw new IllegalStateException("Inventory capacity changed");
                } catch (Exception ex) {
                    throw new IllegalStateException("Kit transaction refused", ex);
                }
            };
            // The receipt and the item grant run inside DuneCore's network inventory transaction.
            core.getClass().getMethod("transactNetworkInventory", Player.class,
                    Consumer.class).invoke(core, player, operation);
            player.sendMessage("Your elected-term stillsuit has been claimed.");
        } catch (Exception ex) {
            // Every failure, including the reflective wrapper, gets the same message.
            player.sendMessage("Kit unavailable or already claimed for this term. No additional kit was issued.");
        }
    }

    void audit(Player player) {
        audit(player, true);
    }

    /**
     * Players with no tagged armor return before any office lookup.
     */
    private void audit(Player player, boolean fresh) {
        ItemStack[] armor = player.getInventory().getArmorContents();
        if (Arrays.stream(armor).noneMatch(OfficeGear::tagged)) return;
        Map<String, String> offices = offices(player, fresh);
        boolean changed = false;
        // Untagged pieces are always eligible, so only stale tagged pieces move. Each goes back to
        // the inventory, and any overflow drops at the player's feet and is bound.
        for (int i = 0; i < armor.length; i++) if (armor[i] != null && !eligible(player, armor[i], offices)) {
            ItemStack piece = armor[i];
            armor[i] = null;
            changed = true;
            for (ItemStack overflow : player.getInventory().addItem(piece).values())
                bindDrop(player.getWorld().dropItem(player.getLocation(), overflow));
        }
        // Armor is written back only when a piece was removed.
        if (changed) {
            player.getInventory().setArmorContents(armor);
            player.sendMessage("Office regalia was unequipped because its elected authority is no longer current.");
        }
    }

    /**
     * Acts only on items with an OWNER tag: only the owner may pick them up, mobs cannot, and they
     * neither despawn nor vanish when the chunk unloads. A malformed UUID leaves the drop
     * unchanged.
     */
    private void bindDrop(Item entity) {
        ItemStack item = entity.getItemStack();
        if (!item.hasItemMeta()) return;
        String owner = item.getItemMeta().getPersistentDataContainer().get(OWNER, PersistentDataType.STRING);
        if (owner != null) try {
            entity.setOwner(UUID.fromString(owner));
            entity.setCanMobPickup(false);
            entity.setUnlimitedLifetime(true);
            entity.setPersistent(true);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void join(PlayerJoinEvent event) {
        // LOWEST priority removes stale regalia before other listeners handle the join.
        audit(event.getPlayer());
    }

    @EventHandler
    public void quit(PlayerQuitEvent event) {
        snapshots.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void click(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player p)) return;
        // The candidate is the cursor, the clicked item on a shift-click, or the hotbar item on a
        // number key (getHotbarButton is -1 otherwise).
        ItemStack candidate = event.getCursor();
        if (event.isShiftClick()) candidate = event.getCurrentItem();
        if (event.getHotbarButton() >= 0) candidate = p.getInventory().getItem(event.getHotbarButton());
        // Skips lookups unless the candidate or worn armor is tagged.
        if (!tagged(candidate) && Arrays.stream(p.getInventory().getArmorContents()).noneMatch(OfficeGear::tagged))
            return;
        Map<String, String> offices = offices(p, true);
        // Only shift-clicks and armor-slot clicks count as equipping; other moves stay allowed,
        // and the next-tick audit removes anything that still ends up worn.
        boolean equip = event.isShiftClick() || event.getSlotType() == InventoryType.SlotType.ARMOR;
        if (equip && !eligible(p, candidate, offices)) event.setCancelled(true);
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (p.isOnline()) audit(p);
        });
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void drag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player p)) return;
        // Refreshes the cache for tagged items so the eligibility check below uses current
        // offices.
        if (tagged(event.getOldCursor())) offices(p, true);
        if (!eligible(p, event.getOldCursor())) event.setCancelled(true);
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (p.isOnline()) audit(p);
        });
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void interact(PlayerInteractEvent event) {
        Player p = event.getPlayer();
        if (tagged(event.getItem())) offices(p, true);
        // Blocks right-click equipping or use of ineligible tagged items from the hand.
        if (!eligible(p, event.getItem())) event.setCancelled(true);
    }

    @EventHandler
    public void armorChanged(PlayerArmorChangeEvent event) {
        if (!tagged(event.getNewItem())) return;
        // Uses the cached lookup; the handlers above already refresh it in the same tick.
        audit(event.getPlayer(), false);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void dispense(BlockDispenseArmorEvent event) {
        if (event.getTargetEntity() instanceof Player p) {
            // Stops dispensers from fitting ineligible regalia onto a player.
            if (tagged(event.getItem())) offices(p, true);
            if (!eligible(p, event.getItem())) event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void damage(EntityDamageEvent event) {
        // Damaged players are audited; tagged item entities cannot be damaged at all, so fire or
        // explosions do not destroy them.
        if (event.getEntity() instanceof Player p) audit(p);
        else if (event.getEntity() instanceof Item item && tagged(item.getItemStack()))
            event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void attack(EntityDamageByEntityEvent event) {
        // Attackers are audited too, so stale regalia is removed as combat starts.
        if (event.getDamager() instanceof Player p) audit(p);
    }

    @EventHandler
    public void drop(PlayerDropItemEvent event) {
        bindDrop(event.getItemDrop());
    }

    @EventHandler
    public void death(PlayerDeathEvent event) {
        // Runs a tick later so death drops exist, then binds item entities within 4 blocks on each
        // axis; bindDrop ignores those without an owner tag.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            for (Entity entity : event.getEntity().getNearbyEntities(4, 4, 4)) if (entity instanceof Item item)
                bindDrop(item);
        });
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void pickup(EntityPickupItemEvent event) {
        ItemStack item = event.getItem().getItemStack();
        if (item.hasItemMeta()) {
            String owner = item.getItemMeta().getPersistentDataContainer()
                    .get(OWNER, PersistentDataType.STRING);
            // Items with an owner tag can be picked up only by the entity with that UUID, so mobs
            // never can.
            if (owner != null && !event.getEntity().getUniqueId().toString().equals(owner))
                event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void hopper(InventoryPickupItemEvent event) {
        // Hoppers and similar inventories never take tagged items.
        if (tagged(event.getItem().getItemStack())) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void despawn(ItemDespawnEvent event) {
        // Tagged items never despawn, even if they were never bound.
        if (event.getEntity().getItemStack().hasItemMeta() && event.getEntity().getItemStack().getItemMeta()
                .getPersistentDataContainer().has(OFFICE, PersistentDataType.STRING)) event.setCancelled(true);
    }
}
