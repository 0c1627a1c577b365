// Stand-in for Minecraft 1.20.1 (the host, not served here): the game's own background music.
package net.minecraft.client.sounds;

public class MusicManager {
    /** How often the game's own music was stopped. */
    public int stops;

    public void m_120186_() { stops++; }
}
