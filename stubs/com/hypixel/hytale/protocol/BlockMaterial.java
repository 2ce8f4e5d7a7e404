/* Stand-in for the host's BlockMaterial: what a block is made of; only Solid blocks stop a look ray. */
package com.hypixel.hytale.protocol;

public enum BlockMaterial {
    Empty,
    Solid
}
