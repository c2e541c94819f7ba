/*
 * Gives every test a new server with DuneCore and then DuneItems enabled, both office-kit tables
 * emptied, and Alice and Bob joined. Helpers run SQL on the shared database, fire events and read
 * whether they were cancelled, read a player's storage and open menu, and click a menu choice
 * followed by one tick. claim builds on these to pass a player through the offices menu for a
 * single office.
 */
package com.example.duneitems;

import com.example.dunecore.DuneCore;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.BeforeEach;

/** The stand-in server with the DuneCore stand-in and DuneItems loaded from plugin.yml. */
abstract class ServerTest {
    Server server;
    PluginManager plugins;
    DuneCore core;
    DuneItems plugin;
    Player alice;
    Player bob;

    @BeforeEach
    void start() throws Exception {
        server = new Server();
        plugins = server.getPluginManager();
        // DuneCore is enabled first. Its onEnable creates the shared tables and registers the join
        // handler that adds Alice's and Bob's rows when they join below.
        core = (DuneCore) plugins.loadPlugin(Map.of("name", "DuneCore", "main", DuneCore.class.getName()));
        plugins.enablePlugin(core);
        plugin = (DuneItems) plugins.loadPlugin("plugin.yml");
        plugins.enablePlugin(plugin);
        // The database outlives each server, so earlier tests' claims and blueprints are deleted
        // here. Without this, the claim counts in OfficeGearTest would start above zero.
        sql("DELETE FROM dune_office_kit_claims");
        sql("DELETE FROM dune_office_kit_definitions");
        alice = server.join("Alice");
        bob = server.join("Bob");
    }

    /** Runs one statement; a query gives its first column's first value. */
    String sql(String statement) throws Exception {
        try (Connection c = core.sharedDatabase().connect(); Statement s = c.createStatement()) {
            // execute returns false for an update, so DELETE and INSERT give null. A query such as
            // SELECT COUNT(*) gives its first value as a string, for example "1".
            if (!s.execute(statement)) return null;
            try (ResultSet row = s.getResultSet()) {
                return row.next() ? row.getString(1) : null;
            }
        }
    }

    String last(Player player) {
        return player.getMessages().getLast();
    }

    boolean cancelled(Event event) {
        // Runs every registered listener before the flag is read, so any handler may have
        // cancelled the event.
        plugins.callEvent(event);
        return event.isCancelled();
    }

    List<ItemStack> storage(Player player) {
        // Keeps slot order and drops empty slots, so getFirst is the lowest filled storage slot.
        return Arrays.stream(player.getInventory().getStorageContents()).filter(Objects::nonNull).toList();
    }

    List<String> menu(Player player) {
        // Nulls are filtered out, so an index equals a slot only while choices fill slots from 0
        // with no gaps, as NativeMenus places them.
        return Arrays.stream(player.getOpenInventory().getTopInventory().getContents()).filter(Objects::nonNull)
                .map(item -> PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName()))
                .toList();
    }

    /** Clicks the menu choice of that title, then lets the tick run its action. */
    void choose(Player player, String title) {
        // A title not in the menu gives index -1. The tick then runs the task the click scheduled.
        plugins.callEvent(new InventoryClickEvent(player, player.getOpenInventory().getTopInventory(),
                menu(player).indexOf(title), InventoryType.SlotType.CONTAINER, null, false, -1));
        server.tick();
    }

    /** Claims the kit of the player's one office from the menu; returns the pieces the player got. */
    List<ItemStack> claim(Player player, String office, String term) {
        // Replaces all the player's offices with this one and sets the faction to Corrino. It
        // returns the whole storage, not only the new pieces.
        core.setOffices(player.getUniqueId(), Map.of(office, term));
        core.setFaction(player.getUniqueId(), "Corrino");
        server.dispatchCommand(player, "duneitems offices");
        choose(player, menu(player).getFirst());
        return storage(player);
    }
}
