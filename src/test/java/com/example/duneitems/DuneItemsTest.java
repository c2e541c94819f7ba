/*
 * Exercises the DuneItems plug-in through the fixture server. It covers the give command's stack
 * splitting and refusals, the console-only recipe check, recipe removal when several instances
 * load, crafting driven by the core role, and refusal of a prepared result that another listener
 * changed. Each test starts from the fresh server, plugins and players that ServerTest sets up.
 */
package com.example.duneitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.CrafterCraftEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class DuneItemsTest extends ServerTest {
    /**
     * A fresh 3x3 grid each call, holding a water bucket at index 2 and 64 glass at index 6,
     * because crafting changes the array in place.
     */
    static ItemStack[] grid() {
        ItemStack[] grid = new ItemStack[9];
        grid[2] = new ItemStack(Material.WATER_BUCKET);
        grid[6] = new ItemStack(Material.GLASS, 64);
        return grid;
    }

    @Test
    void giveHandsOutStacksOfSixteenOrNothing() {
        ConsoleCommandSender console = server.getConsoleSender();
        server.dispatchCommand(console, "duneitems give Alice water_vial 40");
        assertEquals("Gave 40 Vial of Water to Alice.", console.getMessages().getLast());
        // A count of 40 is given as stacks of at most 16: 16 + 16 + 8.
        assertEquals(List.of(16, 16, 8), storage(alice).stream().map(ItemStack::getAmount).toList());
        assertTrue(storage(alice).getFirst().isSimilar(DuneItems.waterVial(1)));
        server.dispatchCommand(console, "duneitems give Bob smugglers_water_vial 3");
        ItemStack smuggled = storage(bob).getFirst();
        assertEquals(3, smuggled.getAmount());
        // Smuggler vials carry SMUGGLER_KEY and not KEY, so the two kinds are told apart by which
        // byte tag is present.
        assertTrue(smuggled.getItemMeta().getPersistentDataContainer().has(DuneItems.SMUGGLER_KEY, PersistentDataType.BYTE));
        assertFalse(smuggled.getItemMeta().getPersistentDataContainer().has(DuneItems.KEY, PersistentDataType.BYTE));

        // Both a zero count and a non-numeric count give the same range message.
        for (String line : List.of("duneitems give Alice water_vial 0", "duneitems give Alice water_vial abc")) {
            server.dispatchCommand(console, line);
            assertEquals("Count must be 1..1024", console.getMessages().getLast());
        }
        // The count can be left out, as here and in the two commands after it.
        server.dispatchCommand(console, "duneitems give Nobody water_vial");
        assertEquals("Player must be online.", console.getMessages().getLast());
        server.dispatchCommand(console, "duneitems");
        assertTrue(console.getMessages().getLast().startsWith("/duneitems give <player>"));
        server.dispatchCommand(alice, "duneitems give Bob water_vial");
        assertEquals("You do not have permission.", last(alice));
        // Filling all 40 slots leaves Bob no room. The give is refused as a whole, and Alice's
        // earlier stacks are still 16, 16, 8.
        bob.getInventory().setContents(Collections.nCopies(40, new ItemStack(Material.GLASS)).toArray(ItemStack[]::new));
        server.dispatchCommand(console, "duneitems give Bob water_vial");
        assertEquals("Not enough inventory space; nothing given.", console.getMessages().getLast());
        assertEquals(List.of(16, 16, 8), storage(alice).stream().map(ItemStack::getAmount).toList());
    }

    @Test
    void verifyRecipePassesFromTheConsoleOnly() {
        server.dispatchCommand(server.getConsoleSender(), "duneitems verifyrecipe");
        // Only the prefix is checked, so any text after it may vary.
        assertTrue(server.getConsoleSender().getMessages().getLast().startsWith("DuneItems recipe verification PASS:18"));
        alice.setOp(true);
        server.dispatchCommand(alice, "duneitems verifyrecipe");
        assertEquals("Verification is console-only.", last(alice));
    }

    @Test
    void disableRemovesOnlyTheRecipeThisInstanceAdded() throws Exception {
        // A second instance loaded from the same plugin.yml fails to enable. The recipe it found
        // already registered survives that failure and is removed only when the first instance is
        // disabled.
        DuneItems second = (DuneItems) plugins.loadPlugin("plugin.yml");
        plugins.enablePlugin(second);
        assertFalse(second.isEnabled());
        assertNotNull(server.getRecipe(DuneItems.KEY));
        plugins.disablePlugin(plugin);
        assertNull(server.getRecipe(DuneItems.KEY));
    }

    @Test
    void officialCraftsTwoPlainVialsAndKeepsTheEmptyBucket() {
        core.setRole(alice.getUniqueId(), "official");
        ItemStack[] grid = grid();
        // A single craft yields 2 vials. The water bucket becomes an empty bucket in place, the
        // glass goes from 64 to 63, and the vials land in Alice's storage.
        ItemStack result = server.craft(alice, grid);
        assertEquals(2, result.getAmount());
        assertTrue(result.isSimilar(DuneItems.waterVial(1)));
        assertEquals(Material.BUCKET, grid[2].getType());
        assertEquals(63, grid[6].getAmount());
        assertEquals(2, storage(alice).getFirst().getAmount());
    }

    @Test
    void craftingFollowsTheCoreRole() {
        // The core role decides which vial comes out. Bob has no role set, so the core reports
        // "none" and nothing is crafted. Disabling the core stops all crafting.
        core.setRole(alice.getUniqueId(), "smuggler");
        assertTrue(server.craft(alice, grid()).isSimilar(DuneItems.smugglersWaterVial(1)));
        assertNull(server.craft(bob, grid()));
        plugins.disablePlugin(core);
        assertNull(server.craft(alice, grid()));
    }

    /** Swaps the prepared result for three vials after DuneItems has set it. */
    public static final class Tamper implements Listener {
        /**
         * MONITOR runs after every other priority, so this replaces DuneItems' result with 3
         * vials, not the 2 the recipe gives.
         */
        @EventHandler(priority = EventPriority.MONITOR)
        public void prepare(PrepareItemCraftEvent event) {
            event.getInventory().setResult(DuneItems.waterVial(3));
        }
    }

    @Test
    void tamperedResultsAndCraftersAreRefused() {
        core.setRole(alice.getUniqueId(), "official");
        plugins.registerEvents(new Tamper(), plugin);
        ItemStack[] grid = grid();
        // The refused craft consumes nothing: the bucket stays full and Alice's storage stays
        // empty. An automatic crafter using the same recipe is cancelled too.
        assertNull(server.craft(alice, grid));
        assertEquals(Material.WATER_BUCKET, grid[2].getType());
        assertTrue(storage(alice).isEmpty());
        assertTrue(cancelled(new CrafterCraftEvent(server.getRecipe(DuneItems.KEY))));
    }
}
