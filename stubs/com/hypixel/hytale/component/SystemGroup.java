/* Stand-in for the host's SystemGroup: systems of a lower order run first. */
package com.hypixel.hytale.component;

public final class SystemGroup<ECS> {
    private final int order;

    public SystemGroup(int order) {
        this.order = order;
    }

    public int getOrder() {
        return order;
    }
}
