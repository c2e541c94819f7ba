// Stand-in of the Paper API: a potion's meta.
package org.bukkit.inventory.meta;

import java.util.List;
import org.bukkit.potion.PotionType;

/**
 * Unlike Paper's PotionMeta interface, this stub has no getBasePotionType getter.
 */
public class PotionMeta extends ItemMeta {
  private PotionType basePotionType;

  public void setBasePotionType(PotionType basePotionType) {
    this.basePotionType = basePotionType;
  }

  @Override
  protected List<Object> state() {
    List<Object> state = super.state();
    state.add(basePotionType);
    return state;
  }
}
