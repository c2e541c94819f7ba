/*
 * Two fixed quality levels, each pairing a lower-case id with a capitalised label, both read
 * through package-private accessors.
 */
package com.example.duneitems;

/**
 * Item quality: the id is stored on the item, the label is shown in its lore.
 */
enum Quality {
  COMMON("common", "Common"),
  UNCOMMON("uncommon", "Uncommon");

  private final String id;
  private final String label;

  Quality(String id, String label) {
    this.id = id;
    this.label = label;
  }

  String id() {
    return id;
  }

  String label() {
    return label;
  }
}
