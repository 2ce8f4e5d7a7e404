/* Stand-in for the host's DefaultEntityStatTypes: the indexes of the built-in entity stats in an EntityStatMap. */
package com.hypixel.hytale.server.core.modules.entitystats.asset;

public final class DefaultEntityStatTypes {
    private static final int HEALTH = 0;
    private static final int STAMINA = 1;
    /** How many built-in stats there are. */
    public static final int COUNT = 2;

    private DefaultEntityStatTypes() {
    }

    public static int getHealth() {
        return HEALTH;
    }

    public static int getStamina() {
        return STAMINA;
    }
}
