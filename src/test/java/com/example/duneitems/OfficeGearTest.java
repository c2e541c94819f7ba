/*
 * Exercises elected-office regalia: claiming a four-piece kit from the offices menu, styling it
 * from a stored blueprint, and refusing claims for lack of room or a stale term. It also checks
 * that worn regalia is unequipped once its term ends, through the periodic audit and several event
 * routes, that equipping by anyone but the owner is blocked, and that dropped pieces stay bound to
 * their owner. Claims and blueprints are read from the shared database through ServerTest's sql
 * helper.
 */
package com.example.duneitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.destroystokyo.paper.event.player.PlayerArmorChangeEvent;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Item;
import org.bukkit.event.block.BlockDispenseArmorEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class OfficeGearTest extends ServerTest {
    /**
     * The message Alice last receives after an audit strips her regalia.
     */
    static final String UNEQUIPPED = "Office regalia was unequipped because its elected authority is no longer current.";

    static List<String> lore(ItemStack item) {
        // Plain text of each lore line, so assertions compare strings without colours or
        // decorations.
        return item.getItemMeta().lore().stream().map(PlainTextComponentSerializer.plainText()::serialize).toList();
    }

    /** Puts the pieces on as armour, with empty storage. */
    void wear(List<ItemStack> kit) {
        // Forty null slots clear everything before the kit is put on, so storage(alice) afterwards
        // shows only what the unequip moved back.
        alice.getInventory().setContents(new ItemStack[40]);
        alice.getInventory().setArmorContents(kit.toArray(ItemStack[]::new));
    }

    boolean wearing() {
        // True while any armour slot holds an item.
        return Arrays.stream(alice.getInventory().getArmorContents()).anyMatch(Objects::nonNull);
    }

    @Test
    void officeKitIsClaimedOncePerTerm() throws Exception {
        // Map.of has no fixed order, so the menu titles are sorted before comparing. "Atreides" in
        // the office key is shown as "Aerdrecht", as PublicNames rewrites it, and the review entry
        // always appears.
        core.setOffices(alice.getUniqueId(), Map.of("water-steward:Atreides", "t1", "emperor", "e1"));
        core.setFaction(alice.getUniqueId(), "Atreides");
        server.dispatchCommand(alice, "duneitems offices");
        assertEquals(List.of("Emperor - Reclaimer suit", "Review worn office gear", "Water Steward - Aerdrecht - Reclaimer suit"),
                menu(alice).stream().sorted().toList());
        choose(alice, "Water Steward - Aerdrecht - Reclaimer suit");
        assertEquals("Your elected-term stillsuit has been claimed.", last(alice));
        List<ItemStack> kit = storage(alice);
        // The kit is four pieces carrying the dye, the office name, three lore lines, and the term
        // and owner tags, and it adds one claim row.
        assertEquals(4, kit.size());
        LeatherArmorMeta meta = (LeatherArmorMeta) kit.getFirst().getItemMeta();
        assertEquals(Color.fromRGB(34, 145, 185), meta.getColor());
        assertEquals("Water Steward - Aerdrecht Reclaimer suit helmet",
                PlainTextComponentSerializer.plainText().serialize(meta.displayName()));
        assertEquals(List.of("Quality: Uncommon", "Elected office: Water Steward - Aerdrecht",
                "Bound to Alice and this elected term."), lore(kit.getFirst()));
        assertEquals("t1", meta.getPersistentDataContainer().get(OfficeGear.TERM, PersistentDataType.STRING));
        assertEquals(alice.getUniqueId().toString(),
                meta.getPersistentDataContainer().get(OfficeGear.OWNER, PersistentDataType.STRING));
        assertEquals("1", sql("SELECT COUNT(*) FROM dune_office_kit_claims"));

        // Bob gets the same office and term through claim and is refused, and the row count stays
        // at 1. So a term's kit is issued once, whoever claims it.
        assertTrue(claim(bob, "water-steward:Atreides", "t1").isEmpty());
        assertEquals("Kit unavailable or already claimed for this term. No additional kit was issued.", last(bob));
        assertEquals("1", sql("SELECT COUNT(*) FROM dune_office_kit_claims"));
    }

    @Test
    void storedBlueprintStylesTheKit() throws Exception {
        // Values are inserted by position, so this depends on the table's column order. The name,
        // "#102030" colour and JSON lore then replace the default styling.
        sql("INSERT INTO dune_office_kit_definitions VALUES('" + alice.getUniqueId()
                + "','emperor','e1',1,'Throne Robes','#102030','[\"Woven on Kaitain\"]',0)");
        ItemStack helmet = claim(alice, "emperor", "e1").getFirst();
        assertEquals("Throne Robes helmet",
                PlainTextComponentSerializer.plainText().serialize(helmet.getItemMeta().displayName()));
        assertEquals(Color.fromRGB(0x102030), ((LeatherArmorMeta) helmet.getItemMeta()).getColor());
        assertEquals("Woven on Kaitain", lore(helmet).getFirst());
    }

    @Test
    void claimsAreRefusedWithoutRoomOrCurrentTerm() throws Exception {
        server.dispatchCommand(alice, "duneitems offices");
        // With no offices set, the menu holds only the review entry, and a message explains why.
        assertEquals(List.of("Review worn office gear"), menu(alice));
        assertTrue(alice.getMessages().contains(
                "No current elected office. House stewardship requires its current elected leader and an active imperial appointment."));

        // Filling 33 of the 36 storage slots leaves 3 free, one short of the four pieces.
        for (int slot = 0; slot < 33; slot++) alice.getInventory().setItem(slot, new ItemStack(Material.GLASS));
        claim(alice, "emperor", "e1");
        assertEquals("Make four empty inventory slots before claiming.", last(alice));

        alice.getInventory().setContents(new ItemStack[40]);
        server.dispatchCommand(alice, "duneitems offices");
        // The menu was built while term e1 was current. The term changes before the click, so the
        // claim rechecks it at click time, refuses it, gives nothing, and writes no row.
        core.setOffices(alice.getUniqueId(), Map.of("emperor", "e2"));
        choose(alice, "Emperor - Reclaimer suit");
        assertEquals("Current elected authority and shared receipts are required.", last(alice));
        assertTrue(storage(alice).isEmpty());
        assertEquals("0", sql("SELECT COUNT(*) FROM dune_office_kit_claims"));
    }

    @Test
    void auditUnequipsRegaliaOnceItsTermEnds() {
        List<ItemStack> kit = claim(alice, "emperor", "e1");
        wear(kit);
        // While the term is still current, 100 ticks of auditing leave the kit worn. Once it
        // changes, 100 ticks are enough for the audit to move all four pieces back to storage.
        for (int i = 0; i < 100; i++) server.tick();
        assertTrue(wearing());
        core.setOffices(alice.getUniqueId(), Map.of("emperor", "e2"));
        for (int i = 0; i < 100; i++) server.tick();
        assertFalse(wearing());
        assertEquals(4, storage(alice).size());
        assertEquals(UNEQUIPPED, last(alice));

        // Each route alone must unequip the kit, because the term is still e2. The
        // authority-change hook needs a following tick before it takes effect.
        List<Runnable> routes = List.of(
                () -> plugins.callEvent(new PlayerJoinEvent(alice)),
                () -> plugins.callEvent(new EntityDamageEvent(alice)),
                () -> plugins.callEvent(new EntityDamageByEntityEvent(alice, bob)),
                () -> {
                    server.dispatchCommand(alice, "duneitems offices");
                    choose(alice, "Review worn office gear");
                },
                () -> {
                    plugin.onPoliticalAuthorityChanged();
                    server.tick();
                });
        for (Runnable route : routes) {
            wear(kit);
            route.run();
            assertFalse(wearing());
        }

        wear(kit);
        // With all 36 storage slots full, the four unequipped pieces are dropped at Alice's feet,
        // owned by her.
        for (int slot = 0; slot < 36; slot++) alice.getInventory().setItem(slot, new ItemStack(Material.GLASS));
        plugin.onPoliticalAuthorityChanged();
        server.tick();
        List<Item> dropped = alice.getNearbyEntities(1, 1, 1).stream()
                .filter(Item.class::isInstance).map(Item.class::cast).toList();
        assertEquals(4, dropped.size());
        assertEquals(alice.getUniqueId(), dropped.getFirst().getOwner());
    }

    @Test
    void armourChangeReusesThisTicksOffices() {
        List<ItemStack> kit = claim(alice, "emperor", "e1");
        wear(kit);
        server.tick();
        assertTrue(plugin.isOfficeGearEligible(alice, kit.getFirst()));
        core.setOffices(alice.getUniqueId(), Map.of("emperor", "e2"));
        // The offices read on the last tick are reused within the same tick, so changing them
        // mid-tick leaves the kit on. After the next tick the new term applies and the armour
        // change strips it.
        plugins.callEvent(new PlayerArmorChangeEvent(alice, kit.getFirst()));
        assertTrue(wearing());
        server.tick();
        plugins.callEvent(new PlayerArmorChangeEvent(alice, kit.getFirst()));
        assertFalse(wearing());
    }

    @Test
    void equipRoutesRefuseRegaliaThePlayerMayNotWear() {
        ItemStack piece = claim(alice, "emperor", "e1").getFirst();
        // Bob holds the same office and term, but the piece's owner tag names Alice, so only she
        // may wear it.
        core.setOffices(bob.getUniqueId(), Map.of("emperor", "e1"));
        assertTrue(plugin.isOfficeGearEligible(alice, piece));
        assertFalse(plugin.isOfficeGearEligible(bob, piece));
        bob.getInventory().setItem(0, piece);
        // A click into armour slot 39 with the piece and the container click at slot 0 flagged
        // true are cancelled. An ordinary container click and Alice's own armour click pass.
        assertTrue(cancelled(new InventoryClickEvent(bob, bob.getInventory(), 39, SlotType.ARMOR, piece, false, -1)));
        assertTrue(cancelled(new InventoryClickEvent(bob, bob.getInventory(), 0, SlotType.CONTAINER, null, true, -1)));
        assertFalse(cancelled(new InventoryClickEvent(bob, bob.getInventory(), 1, SlotType.CONTAINER, piece, false, -1)));
        assertFalse(cancelled(new InventoryClickEvent(alice, alice.getInventory(), 39, SlotType.ARMOR, piece, false, -1)));
        // Dragging, interacting while holding the piece, and dispensing it onto Bob are all
        // refused.
        assertTrue(cancelled(new InventoryDragEvent(bob, piece)));
        assertTrue(cancelled(new PlayerInteractEvent(bob, piece)));
        assertTrue(cancelled(new BlockDispenseArmorEvent(piece, bob)));
    }

    @Test
    void droppedRegaliaIsBoundToItsOwner() {
        List<ItemStack> kit = claim(alice, "emperor", "e1");
        World world = alice.getWorld();
        Item dropped = world.dropItem(alice.getLocation(), kit.get(0));
        plugins.callEvent(new PlayerDropItemEvent(alice, dropped));
        // A drop event binds the item to Alice, keeps mobs from taking it, and makes it persistent
        // with no despawn timer.
        assertEquals(alice.getUniqueId(), dropped.getOwner());
        assertFalse(dropped.canMobPickup());
        assertTrue(dropped.isUnlimitedLifetime() && dropped.isPersistent());

        Item near = world.dropItem(new Location(world, 4, 64, 0), kit.get(1));
        Item far = world.dropItem(new Location(world, 5, 64, 0), kit.get(2));
        // Neither item went through a drop event. After Bob's death and one tick, only the nearer
        // one is bound to Alice.
        plugins.callEvent(new PlayerDeathEvent(bob));
        server.tick();
        assertEquals(alice.getUniqueId(), near.getOwner());
        assertNull(far.getOwner());

        // A bound item cannot be picked up by others or by hoppers, cannot despawn and cannot be
        // damaged. Its owner can still pick it up.
        assertTrue(cancelled(new EntityPickupItemEvent(bob, near)));
        assertTrue(cancelled(new InventoryPickupItemEvent(near)));
        assertTrue(cancelled(new ItemDespawnEvent(near)));
        assertTrue(cancelled(new EntityDamageEvent(near)));
        assertFalse(cancelled(new EntityPickupItemEvent(alice, near)));
    }
}
