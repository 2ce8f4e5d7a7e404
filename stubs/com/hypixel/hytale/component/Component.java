/* Stand-in for the host's Component: a piece of entity data kept in a Store, copied with clone(). */
package com.hypixel.hytale.component;

public interface Component<ECS> extends Cloneable {
    Component<ECS> clone();
}
