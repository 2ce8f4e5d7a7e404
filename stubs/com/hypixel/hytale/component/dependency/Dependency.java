/* Stand-in for the host's Dependency: an ordering hint between systems; the stand-in keeps registration order. */
package com.hypixel.hytale.component.dependency;

public interface Dependency<ECS> {
}
