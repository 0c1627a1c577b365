// Stand-in for Minecraft 1.20.1 (the host, not served here).
package net.minecraft.core.particles;

public class ParticleTypes {
    /** END_ROD */
    public static final ParticleOptions f_123810_ = new ParticleOptions() {};
}
