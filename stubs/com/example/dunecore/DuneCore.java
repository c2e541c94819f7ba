// Stand-in of the network's DuneCore plug-in: roles, factions and offices that its callers set, and the shared database.
package com.example.dunecore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import net.kyori.adventure.text.Component;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.LeatherArmorMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class DuneCore extends JavaPlugin implements Listener {
  private static final Map<String, Color> DYES = Map.of("Fremen", Color.fromRGB(194, 154, 90),
      "Harkonnen", Color.fromRGB(40, 40, 40), "Corrino", Color.fromRGB(150, 20, 20),
      "Atreides", Color.fromRGB(30, 110, 60), "Ordos", Color.fromRGB(40, 70, 160));
  private final Map<UUID, String> roles = new HashMap<>();
  private final Map<UUID, String> factions = new HashMap<>();
  private final Map<UUID, Map<String, String>> offices = new HashMap<>();
  private final Database database = new Database();

  /** The shared database, at the URL that DUNE_DATABASE_URL sets. */
  public static final class Database {
    public Connection connect() throws SQLException {
      Connection connection = DriverManager.getConnection(System.getenv().getOrDefault(
          "DUNE_DATABASE_URL", "jdbc:mariadb://localhost:3306/dune?user=dune&password=dune"));
      // MariaDB spells MySQL 8's trailing "FOR SHARE" as "LOCK IN SHARE MODE".
      return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
          new Class<?>[] {Connection.class}, (proxy, method, args) -> {
            if (method.getName().equals("prepareStatement") && args[0] instanceof String sql
                && sql.endsWith(" FOR SHARE")) {
              args[0] = sql.substring(0, sql.length() - "FOR SHARE".length()) + "LOCK IN SHARE MODE";
            }
            try {
              return method.invoke(connection, args);
            } catch (InvocationTargetException ex) {
              throw ex.getCause();
            }
          });
    }
  }

  @Override
  public void onEnable() {
    try (Connection c = database.connect(); Statement s = c.createStatement()) {
      s.executeUpdate("CREATE TABLE IF NOT EXISTS dune_politics (id INT PRIMARY KEY) ENGINE=InnoDB");
      s.executeUpdate("INSERT IGNORE INTO dune_politics(id) VALUES(1)");
      s.executeUpdate("CREATE TABLE IF NOT EXISTS dune_players (uuid VARCHAR(36) PRIMARY KEY) ENGINE=InnoDB");
    } catch (SQLException ex) {
      throw new IllegalStateException("Shared database unavailable", ex);
    }
    getServer().getPluginManager().registerEvents(this, this);
  }

  /** Adds the joining player's profile row. */
  @EventHandler
  public void join(PlayerJoinEvent event) throws SQLException {
    try (Connection c = database.connect();
         PreparedStatement insert = c.prepareStatement("INSERT IGNORE INTO dune_players(uuid) VALUES(?)")) {
      insert.setString(1, event.getPlayer().getUniqueId().toString());
      insert.executeUpdate();
    }
  }

  public void setRole(UUID player, String role) {
    roles.put(player, role);
  }

  public void setFaction(UUID player, String faction) {
    factions.put(player, faction);
  }

  public void setOffices(UUID player, Map<String, String> current) {
    offices.put(player, current);
  }

  public String waterVialCraftingRole(UUID player) {
    return roles.getOrDefault(player, "none");
  }

  public Map<String, String> currentPoliticalOffices(UUID player) {
    return offices.getOrDefault(player, Map.of());
  }

  public String factionOf(Player player) {
    return factions.get(player.getUniqueId());
  }

  /** Helmet, chestplate, leggings and boots of leather, named and dyed for the faction. */
  public List<ItemStack> createFactionKit(String faction) {
    List<ItemStack> kit = new ArrayList<>();
    for (Material type : List.of(Material.LEATHER_HELMET, Material.LEATHER_CHESTPLATE,
        Material.LEATHER_LEGGINGS, Material.LEATHER_BOOTS)) {
      ItemStack piece = new ItemStack(type);
      LeatherArmorMeta meta = (LeatherArmorMeta) piece.getItemMeta();
      meta.setColor(DYES.get(faction));
      meta.displayName(Component.text(faction + " " + type.name().substring(8).toLowerCase(Locale.ROOT)));
      meta.lore(List.of(Component.text("Quality: Common")));
      piece.setItemMeta(meta);
      kit.add(piece);
    }
    return kit;
  }

  public Database sharedDatabase() {
    return database;
  }

  /**
   * Runs the operation on one connection and commits; on any failure it rolls back, puts the
   * player's inventory back as it was, and rethrows.
   */
  public void transactNetworkInventory(Player player, Consumer<Connection> operation) throws SQLException {
    ItemStack[] before = Arrays.stream(player.getInventory().getContents())
        .map(item -> item == null ? null : item.clone()).toArray(ItemStack[]::new);
    try (Connection c = database.connect()) {
      c.setAutoCommit(false);
      try {
        operation.accept(c);
        c.commit();
      } catch (RuntimeException | SQLException ex) {
        c.rollback();
        player.getInventory().setContents(before);
        throw ex;
      }
    }
  }
}
