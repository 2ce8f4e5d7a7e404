/* Stand-in for the host's DeployableOwnerComponent: the deployables an entity has out, by deployable config id. */
package com.hypixel.hytale.builtin.deployables.component;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeployableOwnerComponent implements Component<EntityStore> {
    private static final ComponentType<EntityStore, DeployableOwnerComponent> TYPE =
            ComponentType.create(DeployableOwnerComponent.class, DeployableOwnerComponent::new);

    private final Map<String, List<Ref<EntityStore>>> deployables = new HashMap<>();

    public static ComponentType<EntityStore, DeployableOwnerComponent> getComponentType() {
        return TYPE;
    }

    public void registerDeployable(String configId, Ref<EntityStore> deployable) {
        deployables.computeIfAbsent(configId, id -> new ArrayList<>()).add(deployable);
    }

    public void deRegisterDeployable(String configId, Ref<EntityStore> deployable) {
        List<Ref<EntityStore>> refs = deployables.get(configId);
        if (refs != null) {
            refs.remove(deployable);
        }
    }

    @Override
    public DeployableOwnerComponent clone() {
        DeployableOwnerComponent copy = new DeployableOwnerComponent();
        deployables.forEach((id, refs) -> copy.deployables.put(id, new ArrayList<>(refs)));
        return copy;
    }
}
