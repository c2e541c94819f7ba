// Stand-in of the Paper API: an RGB colour.
package org.bukkit;

public record Color(int asRGB) {
  public static Color fromRGB(int rgb) {
    // High bits are masked off here, where Bukkit throws IllegalArgumentException.
    return new Color(rgb & 0xFFFFFF);
  }

  public static Color fromRGB(int red, int green, int blue) {
    return fromRGB(red << 16 | green << 8 | blue);
  }
}
