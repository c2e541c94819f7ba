/*
 * Holds an office kit definition (name, color and at most six lore lines) and reads it from a
 * MySQL table, as the InnoDB and utf8mb4 clauses show. initialize creates the table, and load
 * looks up one row by owner, office and term, then hands its fields to parse. parse validates
 * every field, and plain rejects anything but short plain text. Bad stored data therefore raises
 * IllegalArgumentException instead of yielding an empty result.
 */
package com.example.duneitems;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Color;

record OfficeBlueprint(String name, Color color, List<String> lore) {
  static void initialize(Statement statement) throws SQLException {
    // The primary key allows one definition per owner, office and term. IF NOT EXISTS leaves any
    // existing table as it is.
    statement.executeUpdate(
        "CREATE TABLE IF NOT EXISTS dune_office_kit_definitions ("
            + "owner_uuid VARCHAR(36) NOT NULL,"
            + "office_key VARCHAR(96) NOT NULL,"
            + "term_id VARCHAR(190) NOT NULL,"
            + "version INTEGER NOT NULL,"
            + "kit_name VARCHAR(64) NOT NULL,"
            + "color VARCHAR(7) NOT NULL,"
            + "lore_json TEXT NOT NULL,"
            + "updated_at BIGINT NOT NULL,"
            + "PRIMARY KEY(owner_uuid,office_key,term_id)) ENGINE=InnoDB"
            + " DEFAULT CHARSET=utf8mb4");
  }

  static String plain(String value, int max) {
    if (value == null) throw new IllegalArgumentException("Missing blueprint text");
    String clean = value.strip();
    // Length is counted in code points after stripping, so a character outside the BMP counts
    // once.
    if (clean.isEmpty() || clean.codePointCount(0, clean.length()) > max)
      throw new IllegalArgumentException("Invalid blueprint text length");
    // The scan covers the unstripped input, so a tab or newline is rejected even at the ends,
    // where strip would have removed it.
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c < 0x20 || c == 0x7f || c == '<' || c == '>' || c == '\u00a7') {
        throw new IllegalArgumentException("Blueprint must be plain text");
      }
    }
    return clean;
  }

  static OfficeBlueprint parse(String name, String color, String json, int version) {
    // The color must be # plus six hex digits: #1A2B3C becomes RGB 0x1A2B3C. The lore JSON is
    // capped at 16,384 chars before parsing.
    if (version < 1
        || color == null
        || !color.matches("#[0-9A-Fa-f]{6}")
        || json == null
        || json.length() > 16_384) throw new IllegalArgumentException("Invalid blueprint");
    // Gson throws its own runtime exception on malformed JSON.
    JsonElement value = JsonParser.parseString(json);
    if (!value.isJsonArray() || value.getAsJsonArray().size() > 6)
      throw new IllegalArgumentException("Invalid blueprint lore");
    List<String> lore = new ArrayList<>();
    for (JsonElement line : value.getAsJsonArray()) {
      if (!line.isJsonPrimitive() || !line.getAsJsonPrimitive().isString())
        throw new IllegalArgumentException("Blueprint lore must be text");
      lore.add(plain(line.getAsString(), 120));
    }
    return new OfficeBlueprint(
        plain(name, 64), Color.fromRGB(Integer.parseInt(color.substring(1), 16)), List.copyOf(lore));
  }

  static Optional<OfficeBlueprint> load(
      Connection connection, UUID owner, String office, String term) throws SQLException {
    try (PreparedStatement query =
        connection.prepareStatement(
            "SELECT version,kit_name,color,lore_json FROM dune_office_kit_definitions"
                + " WHERE owner_uuid=? AND office_key=? AND term_id=? FOR SHARE")) {
      query.setString(1, owner.toString());
      query.setString(2, office);
      query.setString(3, term);
      try (ResultSet result = query.executeQuery()) {
        return result.next()
            ? Optional.of(
                parse(
                    result.getString("kit_name"),
                    result.getString("color"),
                    result.getString("lore_json"),
                    result.getInt("version")))
            : Optional.empty();
      }
    }
  }
}
