/*
 * Tuning for echo and chain damage, read per hit by EchoDamageSystem.
 */
package fendarix.wonderweapon.weapon.daggers.eclipsebound;

public record EchoSettings(float echoPercent, float chainPercent, int chainMaxTargets, int hitsPerEcho, float chainRadius) {
}
