// Stand-in for Minecraft 1.20.1 (the host, not served here): the one game instance, its sound device and screen.
package net.minecraft.client;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;

public class Minecraft {
    private static Minecraft instance;

    public final File f_91069_;
    public final Options f_91066_ = new Options();
    public final Font font = new Font();
    private final MusicManager musicManager = new MusicManager();
    @Nullable public Level f_91073_;
    @Nullable public LocalPlayer f_91074_;
    /** The integrated server's player of this client: the other end of its connection. */
    @Nullable public ServerPlayer serverPlayer;
    @Nullable public Screen screen;
    private final long device, context;

    public Minecraft(File gameDirectory) {
        f_91069_ = gameDirectory;
        // As the game's sound engine does at start-up: OpenAL's default device, with its context made current
        device = ALC10.alcOpenDevice((ByteBuffer) null);
        if (device == 0L) throw new IllegalStateException("No OpenAL device (no sound card? ALSOFT_DRIVERS=wave or null, see the README)");
        ALCCapabilities deviceCapabilities = ALC.createCapabilities(device);
        context = ALC10.alcCreateContext(device, (IntBuffer) null);
        ALC10.alcMakeContextCurrent(context);
        AL.createCapabilities(deviceCapabilities);
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }

    /** As the game does on quitting: the sound device is closed. */
    public void stop() {
        ALC10.alcMakeContextCurrent(0L);
        ALC10.alcDestroyContext(context);
        ALC10.alcCloseDevice(device);
    }

    public MusicManager m_91397_() { return musicManager; }

    public void m_91152_(@Nullable Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, 427, 240);
    }
}
