/* Stand-in for the host's DamageDataComponent: marks an entity that can take combat damage. */
package com.hypixel.hytale.server.core.entity.damage;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class DamageDataComponent implements Component<EntityStore> {
    private static final ComponentType<EntityStore, DamageDataComponent> TYPE =
            ComponentType.create(DamageDataComponent.class, DamageDataComponent::new);

    public static ComponentType<EntityStore, DamageDataComponent> getComponentType() {
        return TYPE;
    }

    @Override
    public DamageDataComponent clone() {
        return new DamageDataComponent();
    }
}
