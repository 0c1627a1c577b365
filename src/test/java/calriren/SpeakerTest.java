/*
 * Drives the speaker's block, settings screen, saving, zone outline and tag loading through player
 * commands, checking the server's and the client's block entity. Settings are compared through the
 * tag text each side writes, where SAVED is what the EDIT steps should produce. Fields are checked
 * for parsing, clamping, distance and old save formats.
 */
package calriren;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.LongStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

import calriren.block.entity.SpeakerBlockEntity;
import calriren.client.gui.SpeakerScreen;
import calriren.registry.BlockEntityRegistry;

class SpeakerTest extends GameTest {
    static final String SAVED = "{ZoneVersion:4,SoundFile:\"Beta.WAV\",Volume:0.5f,Width:6,Depth:7,Height:8,Priority:3,"
            + "RequiresPower:true,FadeIn:false,FadeOut:false,FadeDuration:1.5f,ContinuePlayback:false}";
    /**
     * From 8 blocks away, > moves the track from alpha.wav to Beta.WAV. Each toggle is clicked by
     * the label it shows before the click, so power becomes required and both fades and re-entry
     * continuation turn off.
     */
    static final String[] EDIT = {"move 0 64 8", "use 0 64 0", "click >", "click Activation: ALWAYS PLAYING", "click Fade In: ON", "click Fade Out: ON", "click Re-entry: CONTINUE",
            "type Width 6", "type Depth 7", "type Height 8", "type Volume 0.5", "type Priority 3", "type Fade 1.5", "click Save Changes"};

    @Test
    void theSpeakerItemPlacesAnInvisibleSpeakerThatTicksOnTheClientOnly() {
        assertTrue(run("hold calriren:speaker", "place 0 64 0").contains("render shape INVISIBLE"));
        for (Level level : game.here()) {
            BlockState state = level.getBlockState(new BlockPos(0, 64, 0));
            assertInstanceOf(SpeakerBlockEntity.class, level.m_7702_(new BlockPos(0, 64, 0)));
            Object ticker = ((EntityBlock) state.m_60734_()).m_142354_(level, state, BlockEntityRegistry.SPEAKER_BLOCK_ENTITY.get());
            // f_46443_ marks the client level, and only that side gets a ticker.
            assertEquals(level.f_46443_, ticker != null);
        }
    }

    @Test
    void rightClickOpensTheSettingsWithTheWavFilesSortedIgnoringCase() {
        // An empty track opens on the first file, and Fade shows the 1.0 s that place set.
        place(0, "", false).width = 7;
        String out = run("use 0 64 0");
        assertTrue(out.startsWith("client: SUCCESS, server: CONSUME"), out);
        assertInstanceOf(SpeakerScreen.class, Minecraft.m_91087_().screen);
        // notes.txt is left out, and alpha.wav comes before Beta.WAV only when case is ignored,
        // since B sorts before a by character code.
        assertTrue(out.contains("[alpha.wav] (inactive)") && out.contains("Width: 7") && out.contains("Fade: 1.0"), out);
        assertFalse(out.contains("notes.txt"));
        assertTrue(run("click <").contains("[Beta.WAV] (inactive)"));
        assertTrue(run("click >").contains("[alpha.wav] (inactive)"));
        speaker(CLIENT, 0).soundFileName = "Beta.WAV";
        assertTrue(run("use 0 64 0").contains("[Beta.WAV] (inactive)"));
    }

    @Test
    void saveChangesUpdatesTheServerAndTheClient() {
        place(0, "", true);
        run(EDIT);
        // Saving closes the screen and leaves both sides holding exactly SAVED.
        assertNull(Minecraft.m_91087_().screen);
        assertEquals(SAVED, speaker(SERVER, 0).m_187482_().toString());
        assertEquals(SAVED, speaker(CLIENT, 0).m_187482_().toString());
        // From beyond 8 blocks of the speaker, the server keeps its settings
        run("move 0 64 9", "use 0 64 0", "type Width 9", "click Save Changes");
        assertEquals(SAVED, speaker(SERVER, 0).m_187482_().toString());
    }

    @Test
    void badOrOutOfRangeFieldsKeepTheStoredValueOrAreClamped() {
        place(0, "", true);
        // Unparsable text keeps the stored value, here width 20 and priority 0. Numbers are
        // clamped: sizes to at least 1, volume to at most 1, fade to at most 30.
        run("move 0 64 0", "use 0 64 0", "type Width abc", "type Depth 0", "type Height -5", "type Volume 3", "type Priority x", "type Fade 99", "click Save Changes");
        SpeakerBlockEntity server = speaker(SERVER, 0);
        assertEquals(List.of(20, 1, 1, 1.0f, 0, 30.0f), List.of(server.width, server.depth, server.height, server.volume, server.priority, server.fadeDuration));
        // These hit the lower limits: volume 0 and fade 0.1 seconds.
        run("use 0 64 0", "type Volume -1", "type Fade 0", "click Save Changes");
        assertEquals(List.of(0.0f, 0.1f), List.of(server.volume, server.fadeDuration));
    }

    @Test
    void withNoWavFilesTheTrackIsEmptyAndSavesAsNone() {
        File hidden = new File(music.getParentFile(), "hidden");
        // The music folder is swapped for an empty one, and the finally puts it back for the tests
        // that follow.
        assertTrue(music.renameTo(hidden) && music.mkdir());
        try {
            place(0, "alpha.wav", true);
            // The server holds a track the folder no longer has, so saving must clear it to an
            // empty name.
            speaker(SERVER, 0).soundFileName = "alpha.wav";
            assertTrue(run("move 0 64 0", "use 0 64 0").contains("[EMPTY] (inactive)"));
            run("click Save Changes");
            assertEquals("", speaker(SERVER, 0).soundFileName);
        } finally {
            assertTrue(music.delete() && hidden.renameTo(music));
        }
    }

    @Test
    void previewAndHoldingTheSpeakerOutlineTheZoneEveryFourthTick() {
        place(0, "", true);
        run("use 0 64 0", "type Width 4", "type Depth 6", "type Height 2", "click Preview Zone");
        // From game time 0, preview draws at 4, 8, …, 196, which is 49 outlines, and nothing
        // through 208, so it ends by itself.
        assertEquals(LongStream.iterate(4, t -> t + 4).limit(49).boxed().toList(), drawTicks(208));
        run("hold calriren:speaker offhand");
        // Holding a speaker, even in the off hand, outlines the zone again.
        assertEquals(List.of(212L, 216L), drawTicks(8).subList(49, 51));

        // The box is centred on the block centre 0.5 64.5 0.5: x ± 2 for width 4, y ± 1 for height
        // 2, z ± 3 for depth 6.
        double[] min = {-1.5, 63.5, -2.5}, max = {2.5, 65.5, 3.5};
        for (double[] p : game.here()[CLIENT].particles) {
            int onBounds = 0;
            for (int axis = 0; axis < 3; axis++) {
                assertTrue(p[axis] >= min[axis] && p[axis] <= max[axis]);
                if (p[axis] == min[axis] || p[axis] == max[axis]) onBounds++;
            }
            // Each particle lies on a box edge, with two coordinates on bounds, or at the centre.
            assertTrue(onBounds >= 2 || (p[0] == 0.5 && p[1] == 64.5 && p[2] == 0.5));
        }
        // Preview did not save, so only the client holds width 4.
        assertEquals(List.of(4, 20), List.of(speaker(CLIENT, 0).width, speaker(SERVER, 0).width));

        // A very wide zone is still outlined end to end, with a bounded number of particles
        run("use 0 64 0", "type Width 100000", "click Preview Zone");
        String drawn = run("tick 4");
        // 216 plus 4 ticks is 220, x spans 0.5 ± 50000, and the third word of the output is the
        // particle count.
        assertTrue(drawn.startsWith("tick 220: ") && drawn.contains(" particles from -49999.5 63.5 -2.5 to 50000.5 65.5 3.5;")
                && Integer.parseInt(drawn.split(" ")[2]) < 1000, drawn);
    }

    /**
     * JUnit makes a new instance for each test, so draw times add up only within one test.
     */
    private final List<Long> draws = new ArrayList<>();

    /** The game times, so far, at which ticking added particles. */
    private List<Long> drawTicks(int count) {
        Level client = game.here()[CLIENT];
        for (int i = 0; i < count; i++) {
            int before = client.particles.size();
            ticks(1);
            if (client.particles.size() > before) draws.add(client.m_46467_());
        }
        return draws;
    }

    @Test
    void aSavedSpeakerLoadsWithAllItsSettings() throws Exception {
        place(0, "", true);
        run(EDIT);
        game.save();
        try {
            // A fresh world holds only what load reads from the file that save wrote.
            game = new Main();
            game.load();
            assertEquals(SAVED, speaker(SERVER, 0).m_187482_().toString());
            assertEquals(SAVED, speaker(CLIENT, 0).m_187482_().toString());
        } finally {
            assertTrue(new File(music.getParentFile(), Main.WORLD_FILE).delete());
        }
    }

    @Test
    void oldSavesLoad() {
        SpeakerBlockEntity speaker = place(0, "", true);
        // Version 1 has no ZoneVersion: Radius 5 becomes width and depth 10, and Height 3 becomes
        // 6.
        CompoundTag version1 = new CompoundTag();
        version1.m_128405_("Radius", 5);
        version1.m_128405_("Height", 3);
        speaker.m_142466_(version1);
        assertEquals(List.of(10, 10, 6), List.of(speaker.width, speaker.depth, speaker.height));

        CompoundTag version2 = new CompoundTag();
        // Version 2's single Width sets the depth too.
        version2.m_128405_("ZoneVersion", 2);
        version2.m_128405_("Width", 8);
        speaker.m_142466_(version2);
        assertEquals(List.of(8, 8), List.of(speaker.width, speaker.depth));

        speaker.priority = 5;
        // A version 3 tag without Priority loads priority 0, while width keeps its 8.
        CompoundTag version3 = new CompoundTag();
        version3.m_128405_("ZoneVersion", 3);
        version3.m_128405_("Depth", 4);
        speaker.m_142466_(version3);
        assertEquals(List.of(8, 4, 0), List.of(speaker.width, speaker.depth, speaker.priority));
    }
}
