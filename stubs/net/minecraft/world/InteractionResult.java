// Stand-in for Minecraft 1.20.1 (the host, not served here).
package net.minecraft.world;

public enum InteractionResult { SUCCESS, CONSUME, PASS }
