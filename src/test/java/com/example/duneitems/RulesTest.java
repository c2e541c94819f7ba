/*
 * Pure rule checks with no server. It tests PublicNames' rewriting of whole words in their exact
 * case, and OfficeBlueprint.parse's acceptance of trimmed, plain, bounded text and its rejection
 * of everything else with IllegalArgumentException.
 */
package com.example.duneitems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.example.dunegui.PublicNames;

import java.util.List;

import org.bukkit.Color;
import org.junit.jupiter.api.Test;

class RulesTest {
    @Test
    void publicNamesRewriteWholeWordsOfTheRightCase() {
        assertEquals("House Aerdrecht of Kaladam", PublicNames.text("House Atreides of Caladan"));
        // A longer word and a lower-case form are left unchanged; only the exact whole word is
        // rewritten.
        assertEquals("Atreidesian atreides", PublicNames.text("Atreidesian atreides"));
        assertEquals("Vaerkring Routekeepers and one Vaerkring Routekeeper",
                PublicNames.text("Guild Navigators and one Guild Navigator"));
        assertEquals("Arrakduin", PublicNames.text("Serevan"));
        // Values that are not strings pass through unchanged, and null gives null.
        assertEquals(42, PublicNames.text(Integer.valueOf(42)));
        assertNull(PublicNames.text((Object) null));
    }

    @Test
    void blueprintsHoldOnlyPlainBoundedText() {
        assertEquals(new OfficeBlueprint("x".repeat(64), Color.fromRGB(0x0a0b0c), List.of("One", "Two")),
                OfficeBlueprint.parse(" " + "x".repeat(64) + " ", "#0a0B0c", "[\"One\",\"Two\"]", 1));
        String line = "\"x\",";
        // Refused inputs are: a non-hex digit, seven lore lines, a non-string or non-array lore,
        // angle-bracket markup, a section sign, a blank name, and a 121-character lore line.
        for (String[] bad : new String[][] {
                {"Robes", "#0a0b0g", "[]"},
                {"Robes", "#000000", "[" + line.repeat(6) + "\"x\"]"},
                {"Robes", "#000000", "[1]"},
                {"Robes", "#000000", "{}"},
                {"<b>Robes</b>", "#000000", "[]"},
                {"Robes", "#000000", "[\"\u00a7cRed\"]"},
                {" ", "#000000", "[]"},
                {"x".repeat(65), "#000000", "[]"},
                {"Robes", "#000000", "[\"" + "x".repeat(121) + "\"]"}}) {
            assertThrows(IllegalArgumentException.class, () -> OfficeBlueprint.parse(bad[0], bad[1], bad[2], 1));
        }
        // The same text is refused when the last argument is 0 instead of 1.
        assertThrows(IllegalArgumentException.class, () -> OfficeBlueprint.parse("Robes", "#000000", "[]", 0));
    }
}
