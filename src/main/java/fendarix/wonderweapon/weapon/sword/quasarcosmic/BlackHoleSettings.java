package fendarix.wonderweapon.weapon.sword.quasarcosmic;

/**
 * The black hole's tunables in one record. {@link BlackHoleComponent} carries this alongside
 * the black hole, and {@link BlackHoleInteraction} builds it from its tuned fields, so
 * per-entity / per-owner variation is a constructor argument.
 */
public record BlackHoleSettings(
        float attractionRadius,
        float attractionForce,
        float damageRadius,
        float damagePerTick,
        boolean breakBlocks,
        float blockBreakRadius) {

    /**
     * The single default site for the black hole's tunables. Defaults elsewhere reference this
     * instance, so a tuning change has exactly one place to land.
     */
    public static final BlackHoleSettings DEFAULT = new BlackHoleSettings(15.0F, 30.0F, 3.0F, 1.0F, false, 4.0F);
}
