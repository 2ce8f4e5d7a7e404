/* Stand-in for the host's Ref: a handle on one entity in a Store; invalid once the entity is removed. */
package com.hypixel.hytale.component;

public final class Ref<ECS> {
    private final Store<ECS> store;
    private final int index;
    private boolean valid;

    Ref(Store<ECS> store, int index) {
        this.store = store;
        this.index = index;
    }

    public boolean isValid() {
        return valid;
    }

    void setValid(boolean valid) {
        this.valid = valid;
    }

    public Store<ECS> getStore() {
        return store;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        return "Ref[" + index + (valid ? "" : ", removed") + "]";
    }
}
