/*
 * Replaces whole-word names in display text with their public labels. The String method applies
 * every entry of the three tables in turn, and the generic overload accepts any value but converts
 * only Strings. The third table maps alternative spellings onto the same labels the second table
 * produces, so both spellings end up identical.
 */
package com.example.dunegui;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PublicNames {
    private static final Map<String, String> LABELS =
        Map.ofEntries(
            Map.entry("Atreides", "Aerdrecht"),
            Map.entry("Harkonnen", "Harkveen"),
            Map.entry("Corrino", "Korenholt"),
            Map.entry("Ordos", "Oordwijk"),
            Map.entry("Fremen", "Vrijduin"),
            Map.entry("Spacing Guild", "Vaerkring"),
            Map.entry("Guild Navigators", "Vaerkring Routekeepers"),
            Map.entry("Guild Navigator", "Vaerkring Routekeeper"),
            Map.entry("CHOAM", "Koopkring"),
            Map.entry("Solaris", "Dunemarks"),
            Map.entry("Steward of Dune", "Specerhuis"),
            Map.entry("House of Water", "Welvaart House"));
    private static final Map<String, String> WORLDS =
        Map.of(
            "Arrakis",
            "Arrakduin",
            "Caladan",
            "Kaladam",
            "Giedi Prime",
            "Giedermark",
            "Kaitain",
            "Kaiterhof",
            "Sigma Draconis IV",
            "Sigmadraken IV",
            "Stillsuit",
            "Reclaimer suit",
            "Sietch",
            "Rockhaven");
    private static final Map<String, String> LEGACY =
        Map.of(
            "Serevan",
            "Arrakduin",
            "Pelareth",
            "Kaladam",
            "Varkesh",
            "Giedermark",
            "Orivane",
            "Kaiterhof",
            "Nivareth",
            "Sigmadraken IV");

    public static String text(String value) {
      if (value == null) return null;
      String result = value;
      // Pattern.quote makes each key match literally and \b limits it to whole words, so "Guild
      // Navigator" never matches inside "Guild Navigators". That keeps the overlapping keys
      // independent of the unspecified iteration order of these maps. Matcher.quoteReplacement
      // keeps any $ or \ in a label literal.
      for (var entry : LABELS.entrySet())
        result = result.replaceAll("\\b" + Pattern.quote(entry.getKey()) + "\\b", Matcher.quoteReplacement(entry.getValue()));
      for (var entry : WORLDS.entrySet())
        result = result.replaceAll("\\b" + Pattern.quote(entry.getKey()) + "\\b", Matcher.quoteReplacement(entry.getValue()));
      // Runs after WORLDS, but the outputs of WORLDS are not LEGACY keys, so the two passes do not
      // chain.
      for (var entry : LEGACY.entrySet())
        result = result.replaceAll("\\b" + Pattern.quote(entry.getKey()) + "\\b", Matcher.quoteReplacement(entry.getValue()));
      return result;
    }

    @SuppressWarnings("unchecked")
    public static <T> T text(T value) {
      // Strings go to the replacing overload, while null and any other type come back unchanged;
      // the unchecked cast holds because the result is a String exactly when T was a String.
      return value instanceof String s ? (T) text(s) : value;
    }

    private PublicNames() {}
}
