package calriren;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeEach;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;

import calriren.block.entity.SpeakerBlockEntity;
import calriren.client.sound.CustomSoundManager;

/** Each test plays in a new world of the stand-in game, which starts once, with the mod, for all of them. */
abstract class GameTest {
    static final int SERVER = 0, CLIENT = 1;
    static File music;
    Main game;

    @BeforeEach
    void newWorld() throws Exception {
        if (Minecraft.m_91087_() == null) {
            Main.boot(Files.createTempDirectory("calriren").toFile());
            music = new File(Minecraft.m_91087_().f_91069_, "calriren_music");
            wav("alpha.wav", AudioFormat.Encoding.PCM_SIGNED, 1);
            wav("Beta.WAV", AudioFormat.Encoding.PCM_SIGNED, 2);
            wav("notes.txt", AudioFormat.Encoding.PCM_SIGNED, 1);
        }
        CustomSoundManager.stopAllSounds();
        Minecraft.m_91087_().f_91066_.setSoundSourceVolume(SoundSource.MASTER, 1.0f);
        Minecraft.m_91087_().f_91066_.setSoundSourceVolume(SoundSource.MUSIC, 1.0f);
        game = new Main();
    }

    /** Four seconds of silence: the tests read the sound's state from OpenAL, not its samples. */
    static void wav(String name, AudioFormat.Encoding encoding, int channels) throws IOException {
        AudioFormat format = new AudioFormat(encoding, 22050, 16, channels, 2 * channels, 22050, false);
        byte[] samples = new byte[4 * 22050 * format.getFrameSize()];
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, 4 * 22050),
                AudioFileFormat.Type.WAVE, new File(music, name));
    }

    String run(String... commands) {
        StringBuilder out = new StringBuilder();
        for (String command : commands) out.append(game.run(command));
        return out.toString();
    }

    SpeakerBlockEntity speaker(int side, int x) { return (SpeakerBlockEntity) game.here()[side].m_7702_(new BlockPos(x, 64, 0)); }

    /** A speaker at x 64 0 on both sides; the client's plays the track, with 1-second fades or none. */
    SpeakerBlockEntity place(int x, String track, boolean fades) {
        run("hold calriren:speaker", "place " + x + " 64 0", "hold nothing");
        SpeakerBlockEntity speaker = speaker(CLIENT, x);
        speaker.soundFileName = track;
        speaker.fadeIn = speaker.fadeOut = fades;
        speaker.fadeDuration = 1.0f;
        return speaker;
    }

    /** Game ticks as fast as they run. */
    void ticks(int count) {
        for (int i = 0; i < count; i++) for (Level level : game.here()) level.tick();
    }

    /** The OpenAL source of the file with that many channels (1: alpha.wav, 2: Beta.WAV), 0 when there is none. */
    static int source(int channels) {
        for (int id = 1; id < 1024; id++) {
            if (AL10.alIsSource(id) && AL10.alGetBufferi(AL10.alGetSourcei(id, AL10.AL_BUFFER), AL10.AL_CHANNELS) == channels) return id;
        }
        return 0;
    }

    /** Whether this process has the file open, from Linux's list of its file descriptors. */
    static boolean open(File file) throws IOException {
        for (File fd : new File("/proc/self/fd").listFiles()) if (fd.getCanonicalFile().equals(file.getCanonicalFile())) return true;
        return false;
    }

    static float gain(int source) { return AL10.alGetSourcef(source, AL10.AL_GAIN); }
    static int state(int source) { return AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE); }
    static float offset(int source) { return AL10.alGetSourcef(source, AL11.AL_SEC_OFFSET); }
}
