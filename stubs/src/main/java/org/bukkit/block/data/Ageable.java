/* Stand-in for Paper's Ageable: block data with a growth age. */
package org.bukkit.block.data;

public interface Ageable extends BlockData {
    int getAge();

    void setAge(int age);

    int getMaximumAge();
}
