/*
 * Checks speaker zones by ticking the game and reading each track's OpenAL source: its state,
 * looping flag, gain and offset. A track's target gain is the speaker volume times the master and
 * music volumes, and a 1-second fade spans 20 ticks. The tests cover fades, pausing or rewinding
 * on leaving, priorities and ties, power, breaking, dimension changes and playback edge cases.
 */
package calriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.lwjgl.openal.AL10.AL_PAUSED;
import static org.lwjgl.openal.AL10.AL_PLAYING;
import static org.lwjgl.openal.AL10.AL_STOPPED;

import java.io.File;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;
import org.lwjgl.openal.AL10;

import calriren.block.entity.SpeakerBlockEntity;

class MusicTest extends GameTest {
    @Test
    void inTheZoneTheTrackFadesInLoopedAndOutsideItFadesToAPauseOrARewind() {
        SpeakerBlockEntity speaker = place(0, "alpha.wav", true);
        speaker.volume = 0.5f;
        // Target gain is 0.5 speaker × 0.5 master × 0.8 music = 0.2, and entering the zone must
        // also stop the game's own music.
        assertTrue(run("volume master 0.5", "volume music 0.8", "move 0 64 0", "tick 1").endsWith("; game music stopped\n"));
        int source = source(1);
        assertEquals(List.of(AL_PLAYING, AL10.AL_TRUE, 0.0f), List.of(state(source), AL10.alGetSourcei(source, AL10.AL_LOOPING), gain(source)));
        // The track starts at gain 0 and climbs 0.01 a tick, so 10 ticks give 0.1 and 20 give the
        // full 0.2.
        ticks(10);
        assertEquals(0.1f, gain(source), 1e-4f);
        ticks(10);
        assertEquals(0.2f, gain(source), 1e-4f);

        // ticks() never waits, so this real-time pause is what lets the track play past 0.2 s
        // before it is paused.
        LockSupport.parkNanos(300_000_000L);
        run("move 40 64 40");
        // One tick notices the exit, then ten steps of 0.01 down from 0.2 leave 0.1.
        ticks(11);
        assertEquals(0.1f, gain(source), 1e-4f);
        ticks(10);
        assertEquals(List.of(AL_PAUSED, 0.0f), List.of(state(source), gain(source)));
        float paused = offset(source);
        assertTrue(paused > 0.2f, "offset " + paused);
        assertTrue(run("tick 1").endsWith("; game music not stopped\n"));
        run("move 0 64 0");
        ticks(1);
        assertEquals(AL_PLAYING, state(source));
        // While continuePlayback holds, re-entry resumes from the paused offset.
        assertTrue(offset(source) >= paused);

        speaker.continuePlayback = false;
        run("move 40 64 40");
        // Without continuePlayback, the fade-out ends in a stop and re-entry starts the track from
        // the beginning.
        ticks(21);
        assertEquals(AL_STOPPED, state(source));
        run("move 0 64 0");
        ticks(1);
        assertEquals(AL_PLAYING, state(source));
        assertTrue(offset(source) < paused, "offset " + offset(source));
    }

    @Test
    void theHigherPriorityZonePlaysAndATieKeepsThePlayingOne() {
        // Both zones contain 0 64 0, and with every volume at 1 the winner's gain is 1.0.
        SpeakerBlockEntity alpha = place(0, "alpha.wav", false), beta = place(2, "Beta.WAV", false);
        beta.priority = 1;
        run("move 0 64 0");
        ticks(1);
        assertEquals(List.of(AL_PAUSED, 1.0f), List.of(state(source(1)), gain(source(2))));
        // A tie leaves the playing track on, whichever one it is.
        beta.priority = 0;
        ticks(1);
        assertEquals(List.of(AL_PAUSED, AL_PLAYING), List.of(state(source(1)), state(source(2))));
        alpha.priority = 2;
        ticks(1);
        assertEquals(List.of(1.0f, AL_PAUSED), List.of(gain(source(1)), state(source(2))));
        alpha.priority = 0;
        ticks(1);
        assertEquals(List.of(AL_PLAYING, AL_PAUSED), List.of(state(source(1)), state(source(2))));
    }

    @Test
    void aZoneThatRequiresPowerPlaysOnlyWhilePowered() {
        place(0, "alpha.wav", false).requiresPower = true;
        run("move 0 64 0");
        ticks(1);
        assertEquals(0, source(1));
        run("power 0 64 0 on");
        ticks(1);
        assertEquals(AL_PLAYING, state(source(1)));
        // Losing power pauses the track rather than stopping it.
        run("power 0 64 0 off");
        ticks(1);
        assertEquals(AL_PAUSED, state(source(1)));
    }

    @Test
    void breakingThePlayingSpeakerHandsOverAndChangingDimensionStopsEverySong() {
        place(0, "alpha.wav", true).priority = 1;
        place(2, "Beta.WAV", false);
        run("move 0 64 0");
        // The starting tick plus 20 fade steps bring the higher-priority alpha to 1.0, while the
        // outranked beta has no source yet.
        ticks(21);
        assertEquals(List.of(1.0f, 0), List.of(gain(source(1)), source(2)));
        run("break 0 64 0");
        ticks(10);
        // Beta has no fade, so it is at full gain at once while alpha is halfway through its
        // fade-out.
        assertEquals(0.5f, gain(source(1)), 1e-4f);
        assertEquals(1.0f, gain(source(2)));
        ticks(10);
        assertEquals(AL_PAUSED, state(source(1)));

        // A different dimension removes both sources, even with a speaker at the player's spot
        // there.
        run("dimension minecraft:the_nether", "hold calriren:speaker", "place 0 64 0");
        ticks(1);
        assertEquals(List.of(0, 0), List.of(source(1), source(2)));
        // Back in the overworld, so that the next test's world starts where the speakers last saw the player
        run("dimension minecraft:overworld");
        ticks(1);
    }

    @Test
    void aBlankOrEmptyTrackNeverWins() {
        // Neither EMPTY nor a blank names a file, so the priority-0 alpha.wav wins.
        place(0, "EMPTY", false).priority = 1;
        place(2, " ", false).priority = 1;
        place(4, "alpha.wav", false);
        run("move 0 64 0");
        ticks(1);
        assertEquals(AL_PLAYING, state(source(1)));
    }

    @Test
    void playbackEdges() throws Exception {
        // No fade for a zero duration, and a volume above 1 plays at full gain
        SpeakerBlockEntity first = place(0, "alpha.wav", true);
        // Fades are on, but a zero duration starts at full gain, and volume 3 still gives gain
        // 1.0.
        first.fadeDuration = 0.0f;
        first.volume = 3.0f;
        run("move 0 64 0");
        ticks(1);
        int alpha = source(1);
        assertEquals(1.0f, gain(alpha));

        // The same file passing to another zone goes on, at that zone's volume
        SpeakerBlockEntity second = place(30, "alpha.wav", true);
        second.volume = 0.5f;
        ticks(1);
        LockSupport.parkNanos(200_000_000L);
        float played = offset(alpha);
        run("move 30 64 0");
        ticks(1);
        // The same source keeps playing without going back, now at the new zone's 0.5 and with no
        // fade even though fades are on.
        assertEquals(List.of(alpha, 0.5f, AL_PLAYING), List.of(source(1), gain(alpha), state(alpha)));
        assertTrue(offset(alpha) >= played);

        // A new file on the playing zone fades the old one out and the new one in
        second.soundFileName = "Beta.WAV";
        // Crossfade at 0.025 a tick each way: after the starting tick, ten steps take alpha down
        // from 0.5 and Beta up from 0, both to 0.25.
        ticks(11);
        assertEquals(List.of(0.25f, 0.25f), List.of(gain(alpha), gain(source(2))));
        ticks(10);
        assertEquals(List.of(AL_PAUSED, 0.5f), List.of(state(alpha), gain(source(2))));

        // A WAV that can't be decoded to 16-bit PCM plays nothing, and its file is closed again
        File gamma = new File(music, "gamma.wav");
        try {
            wav(gamma.getName(), AudioFormat.Encoding.ALAW, 1);
            second.soundFileName = gamma.getName();
            ticks(1);
            // One tick is enough to try the load, and the file must be closed afterwards.
            assertFalse(open(gamma));
        } finally {
            assertTrue(gamma.delete());
        }
    }
}
