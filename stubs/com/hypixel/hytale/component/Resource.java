/* Stand-in for the host's Resource: per-store data that is not tied to one entity. */
package com.hypixel.hytale.component;

public interface Resource<ECS> {
}
