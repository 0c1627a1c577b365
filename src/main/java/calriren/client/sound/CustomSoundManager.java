/*
 * Plays looping WAV files from MUSIC_FOLDER through OpenAL, picking one winning zone from the
 * zones reported by tickSound and fading songs in and out as that winner changes. Zone settings
 * live in ZONES, keyed by block position. Decoded songs live in ACTIVE_SONGS, keyed by file name,
 * so zones that name the same file share one source. tickSound stores a zone and re-runs
 * reevaluateWinner, which routes to startWinningSong, ensureWinningSong or beginFadeOut.
 * updateAudio advances fades at most once per game tick, and when a fade-out reaches silence it
 * pauses the source or rewinds it. stopAllSounds frees every source and buffer, and forgets all
 * zones.
 */
package calriren.client.sound;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;

import calriren.CalriRen;

@OnlyIn(Dist.CLIENT)
public class CustomSoundManager {

    /**
     * Sits inside the directory taken from the client's f_91069_ field; init creates it if it is
     * missing.
     */
    public static final File MUSIC_FOLDER =
            new File(Minecraft.m_91087_().f_91069_, "calriren_music");

    /**
     * One OpenAL source and buffer per normalized file name, shared by every zone that names that
     * file. Entries whose source is no longer valid are dropped lazily by validateAudioSources,
     * updateAudio and getValidContext.
     */
    private static final Map<String, SoundContext> ACTIVE_SONGS = new HashMap<>();
    /**
     * Latest settings per block position; each tickSound replaces the whole entry, stopSound
     * removes it and stopAllSounds clears the map.
     */
    private static final Map<BlockPos, ZoneContext> ZONES = new HashMap<>();

    /**
     * Key into ZONES for the zone whose song is playing, or null when none wins; getCurrentWinner
     * resolves it through the map.
     */
    private static BlockPos currentWinner = null;
    private static ResourceKey<Level> lastDimension = null;
    /**
     * Long.MIN_VALUE never equals a real tick, so the first tickSound after start or after
     * stopAllSounds always runs updateAudio; after that, many zones ticking in the same game tick
     * advance fades only once.
     */
    private static long lastFadeUpdateTick = Long.MIN_VALUE;

    /**
     * The result of mkdirs is ignored, so a folder that cannot be created only shows up later as
     * an empty sound list.
     */
    public static void init() {
        if (!MUSIC_FOLDER.exists()) {
            MUSIC_FOLDER.mkdirs();
        }
    }

    /**
     * Returns the real names of entries whose name ends in ".wav" in any letter case, sorted
     * without regard to case; for example "b.WAV" and "A.wav" give ["A.wav", "b.WAV"]. When
     * nothing matches, the list holds the single placeholder "EMPTY", which validSong rejects, so
     * choosing it plays nothing.
     */
    public static List<String> getAvailableSounds() {
        List<String> sounds = new ArrayList<>();

        if (MUSIC_FOLDER.exists()) {
            File[] files = MUSIC_FOLDER.listFiles();
            if (files != null) {
                for (File file : files) {
                    String lower = file.getName().toLowerCase(Locale.ROOT);
                    if (lower.endsWith(".wav")) {
                        sounds.add(file.getName());
                    }
                }
            }
        }

        sounds.sort(String.CASE_INSENSITIVE_ORDER);

        if (sounds.isEmpty()) {
            sounds.add("EMPTY");
        }

        return sounds;
    }

    /**
     * Aktualizuje zone state i natychmiast przelicza zwycięzcę.
     * Jeśli strefa jest najwyżej na liście, jej piosenka powinna zacząć grać od razu.
     */
    public static void tickSound(
            BlockPos pos,
            String fileName,
            float configuredVolume,
            int width,
            int depth,
            int height,
            int priority,
            boolean fadeIn,
            boolean fadeOut,
            float fadeDuration,
            boolean continuePlayback,
            boolean active) {
        // Steps run in a fixed order: check the client, handle a level change, prune dead sources,
        // store the zone, hand off a changed song, pick the winner, then advance fades.
        Minecraft mc = Minecraft.m_91087_();

        // With either client field missing, every sound is freed and the level key is forgotten,
        // so the next valid call starts with nothing playing.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            stopAllSounds();
            lastDimension = null;
            return;
        }

        ResourceKey<Level> dimension = mc.f_91073_.m_46472_();
        // The first call only records the key; a later different key clears all zones and sources,
        // so no song from the previous level keeps playing.
        if (lastDimension == null) {
            lastDimension = dimension;
        } else if (!lastDimension.equals(dimension)) {
            stopAllSounds();
            lastDimension = dimension;
        }

        // Pruning first keeps the lookups below from acting on sources that OpenAL no longer
        // knows.
        validateAudioSources();

        ZoneContext previous = ZONES.get(pos);

        // The name is normalized (null becomes "", whitespace trimmed) so it compares equal to
        // ACTIVE_SONGS keys; a negative fade duration is clamped to 0 by the constructor.
        ZoneContext updated = new ZoneContext(
                pos,
                normalizeFileName(fileName),
                configuredVolume,
                width,
                depth,
                height,
                priority,
                fadeIn,
                fadeOut,
                fadeDuration,
                continuePlayback,
                active);

        // Both flags are computed before the put, because afterwards ZONES only holds the new
        // settings.
        boolean songChanged = previous != null && !Objects.equals(previous.fileName, updated.fileName);
        boolean wasWinner = Objects.equals(currentWinner, pos);

        ZONES.put(pos, updated);

        // Gdy zwycięska strefa zmienia piosenkę, stara piosenka od razu zaczyna wygaszanie,
        // a nowa startuje po przeliczeniu zwycięzcy.
        if (songChanged && wasWinner && validSong(previous.fileName)) {
            // The fade-out uses the previous settings (fade flag, duration, continuePlayback).
            // Clearing currentWinner makes reevaluateWinner see no old winner, so the old song is
            // not faded a second time and the new one is started.
            beginFadeOut(previous);
            currentWinner = null;
        }

        // Runs on every call, so a player who steps out of the winning box hands playback to the
        // next eligible zone within the same tick.
        reevaluateWinner();

        long gameTick = mc.f_91073_.m_46467_();
        // Several zones calling in one game tick share a single fade step, which keeps fade speed
        // tied to ticks rather than to the number of zones.
        if (gameTick != lastFadeUpdateTick) {
            lastFadeUpdateTick = gameTick;
            updateAudio(gameTick);
        }
    }

    /**
     * Three cases: the same position wins again, so its song is kept in sync; a different position
     * wins with the same file, so playback is handed over without a restart; otherwise the old
     * winner fades out and the new one starts. With no eligible zone, newWinner is null, the old
     * song fades and currentWinner becomes null.
     */
    private static void reevaluateWinner() {
        ZoneContext oldWinner = getCurrentWinner();
        ZoneContext newWinner = findWinningZone();

        BlockPos oldPos = oldWinner == null ? null : oldWinner.pos;
        BlockPos newPos = newWinner == null ? null : newWinner.pos;

        if (Objects.equals(oldPos, newPos)) {
            if (newWinner != null) {
                ensureWinningSong(newWinner);
            }
            return;
        }

        // The old winner's file must still be a valid song, so a zone that was switched to "EMPTY"
        // never counts as a match.
        boolean sameSong = oldWinner != null
                && newWinner != null
                && validSong(oldWinner.fileName)
                && oldWinner.fileName.equals(newWinner.fileName);

        if (sameSong) {
            // Ta sama piosenka zmienia właściciela: nie robimy przerwy i nie restartujemy buffera.
            currentWinner = newWinner.pos;

            // The shared source may have died since the last tick, and then the song is rebuilt
            // from the file.
            SoundContext context = getValidContext(newWinner.fileName);
            if (context == null) {
                startWinningSong(newWinner);
                return;
            }

            // Any fade-out still pending from the old zone, with its PAUSE or RESTART action, is
            // dropped, and the gain jumps straight to the new zone's level, so the hand-off has no
            // dip.
            context.transitioning = false;
            context.fadingOut = false;
            context.pendingAction = PendingAction.NONE;

            float target = calculateFinalVolume(newWinner.configuredVolume);
            context.targetGain = target;

            setGainSafe(context, target);
            context.currentGain = target;
            return;
        }

        if (oldWinner != null) {
            beginFadeOut(oldWinner);
        }

        currentWinner = newWinner == null ? null : newWinner.pos;

        if (newWinner != null) {
            startWinningSong(newWinner);
        }
    }

    /**
     * The current winner seeds the search and a challenger must have strictly higher priority, so
     * ties keep the incumbent. For example, an incumbent at 5 stays against another zone at 5 but
     * loses to one at 6. With no incumbent, equal priorities are settled by HashMap iteration
     * order, which is unspecified.
     */
    private static ZoneContext findWinningZone() {
        ZoneContext winner = null;
        ZoneContext existing = getCurrentWinner();

        if (isEligible(existing)) {
            winner = existing;
        }

        for (ZoneContext zone : ZONES.values()) {
            if (!isEligible(zone)) {
                continue;
            }

            if (winner == null || zone.priority > winner.priority) {
                winner = zone;
            }
        }

        return winner;
    }

    private static ZoneContext getCurrentWinner() {
        if (currentWinner == null) {
            return null;
        }
        return ZONES.get(currentWinner);
    }

    /**
     * A zone counts only when it is active, names a valid song and contains the player's position.
     */
    private static boolean isEligible(ZoneContext zone) {
        if (zone == null) {
            return false;
        }

        if (!zone.active) {
            return false;
        }

        if (!validSong(zone.fileName)) {
            return false;
        }

        return isInsideZone(zone.pos, zone.width, zone.depth, zone.height);
    }

    /**
     * Called every tick for an unchanged winner. A missing context or one still fading out gets a
     * full restart through startWinningSong. Otherwise the target is refreshed so volume option
     * changes apply; during a fade-in only targetGain changes, and updateAudio then interpolates
     * toward the new value. A paused or stopped source is resumed.
     */
    private static void ensureWinningSong(ZoneContext zone) {
        if (!validSong(zone.fileName)) {
            return;
        }

        SoundContext context = getValidContext(zone.fileName);
        if (context == null) {
            startWinningSong(zone);
            return;
        }

        // Jeśli ta piosenka jeszcze się wygasza, uruchamiamy ją ponownie jako zwycięską.
        if (context.fadingOut) {
            startWinningSong(zone);
            return;
        }

        float target = calculateFinalVolume(zone.configuredVolume);
        context.targetGain = target;

        if (!context.transitioning) {
            context.currentGain = target;
            setGainSafe(context, target);
        }

        int state = getSourceStateSafe(context);

        if (state == AL10.AL_PAUSED) {
            playSafe(context);
            return;
        }

        if (state == AL10.AL_STOPPED) {
            playSafe(context);
        }
    }

    /**
     * A missing context is created by createSound, which starts the source at gain 0. After a
     * RESTART exit the source is rewound and currentGain is reset to 0, so a fade-in starts from
     * silence. Otherwise a fade-in starts from whatever gain remains; for example, a song caught
     * halfway through a fade-out at 0.3 rises from 0.3. Without a fade, the gain jumps to the
     * target.
     */
    private static void startWinningSong(ZoneContext zone) {
        if (!validSong(zone.fileName)) {
            return;
        }

        suppressVanillaMusic();

        float target = calculateFinalVolume(zone.configuredVolume);
        SoundContext context = getValidContext(zone.fileName);

        if (context == null) {
            context = createSound(zone.fileName);
            if (context == null) {
                return;
            }
        }

        context.fadingOut = false;
        context.pendingAction = PendingAction.NONE;

        if (context.restartOnNextEntry) {
            restartSourceSafe(context);
            context.restartOnNextEntry = false;
            context.currentGain = 0.0f;
        }

        int state = getSourceStateSafe(context);

        if (state == AL10.AL_PAUSED) {
            playSafe(context);
        } else if (state == AL10.AL_STOPPED) {
            playSafe(context);
        }

        if (zone.fadeIn && zone.fadeDuration > 0.0f) {
            startTransition(
                    context,
                    context.currentGain,
                    target,
                    zone.fadeDuration,
                    false,
                    PendingAction.NONE);
            return;
        }

        cancelTransition(context);
        context.currentGain = target;
        context.targetGain = target;
        setGainSafe(context, target);
    }

    /**
     * continuePlayback picks PAUSE, which keeps the play position, or RESTART, which rewinds and
     * flags the song to restart on the next entry. Without a positive fade duration the action
     * runs at once.
     */
    private static void beginFadeOut(ZoneContext zone) {
        if (zone == null || !validSong(zone.fileName)) {
            return;
        }

        SoundContext context = getValidContext(zone.fileName);
        if (context == null) {
            return;
        }

        PendingAction action = zone.continuePlayback
                ? PendingAction.PAUSE
                : PendingAction.RESTART;

        if (zone.fadeOut && zone.fadeDuration > 0.0f) {
            startTransition(
                    context,
                    context.currentGain,
                    0.0f,
                    zone.fadeDuration,
                    true,
                    action);
            return;
        }

        cancelTransition(context);
        context.currentGain = 0.0f;
        context.targetGain = 0.0f;
        setGainSafe(context, 0.0f);
        completeExitAction(context, action);
    }

    /**
     * Converts seconds to ticks at 20 per second with a minimum of 1. For example, 2.5 s gives 50
     * ticks, and 0.01 s rounds to 0 and becomes 1. The start gain is applied at once, and
     * updateAudio interpolates from there.
     */
    private static void startTransition(
            SoundContext context,
            float startGain,
            float targetGain,
            float seconds,
            boolean fadingOut,
            PendingAction action) {
        Minecraft mc = Minecraft.m_91087_();

        if (mc.f_91073_ == null) {
            return;
        }

        long tick = mc.f_91073_.m_46467_();
        long durationTicks = Math.max(1L, Math.round(seconds * 20.0f));

        context.transitioning = true;
        context.fadingOut = fadingOut;
        context.transitionStartTick = tick;
        context.transitionDurationTicks = durationTicks;
        context.transitionStartGain = clampGain(startGain);
        context.targetGain = clampGain(targetGain);
        context.pendingAction = action;
        context.currentGain = context.transitionStartGain;

        setGainSafe(context, context.currentGain);
    }

    /**
     * Interpolates gain linearly by elapsed ticks. For example, going from 0.8 to 0 over 40 ticks,
     * 10 ticks in gives progress 0.25 and gain 0.6. Elapsed time is floored at 0, so a tick value
     * that goes backwards does not push the gain outside the range. The exit action runs only when
     * a fade-out finishes at near zero; a finished fade-in just clears its flags.
     */
    private static void updateAudio(long gameTick) {
        ZoneContext winner = getCurrentWinner();
        if (winner != null) {
            suppressVanillaMusic();
        }

        List<String> invalidSongs = new ArrayList<>();

        for (Map.Entry<String, SoundContext> entry : ACTIVE_SONGS.entrySet()) {
            SoundContext context = entry.getValue();

            if (!isSourceValid(context)) {
                invalidSongs.add(entry.getKey());
                continue;
            }

            if (!context.transitioning) {
                continue;
            }

            long elapsed = Math.max(0L, gameTick - context.transitionStartTick);
            float progress = (float) elapsed / context.transitionDurationTicks;
            progress = Math.max(0.0f, Math.min(1.0f, progress));

            float gain =
                    context.transitionStartGain
                            + (context.targetGain - context.transitionStartGain) * progress;

            context.currentGain = clampGain(gain);
            setGainSafe(context, context.currentGain);

            if (progress >= 1.0f) {
                context.currentGain = context.targetGain;
                context.transitioning = false;

                boolean wasFadingOut = context.fadingOut;
                context.fadingOut = false;

                PendingAction action = context.pendingAction;
                context.pendingAction = PendingAction.NONE;

                if (wasFadingOut && context.currentGain <= 0.0001f) {
                    completeExitAction(context, action);
                }
            }
        }

        // Removal waits until after the loop, because removing during iteration of entrySet would
        // throw ConcurrentModificationException.
        for (String song : invalidSongs) {
            ACTIVE_SONGS.remove(song);
        }
    }

    /**
     * An invalid source only drops the map entry. PAUSE keeps the play offset and clears the
     * restart flag. RESTART stops the source, seeks it to 0 and sets restartOnNextEntry so
     * startWinningSong replays from the start. NONE does nothing.
     */
    private static void completeExitAction(SoundContext context, PendingAction action) {
        if (!isSourceValid(context)) {
            ACTIVE_SONGS.remove(context.fileName);
            return;
        }

        if (action == PendingAction.PAUSE) {
            setGainSafe(context, 0.0f);
            AL10.alSourcePause(context.sourceId);
            context.currentGain = 0.0f;
            context.restartOnNextEntry = false;
            return;
        }

        if (action == PendingAction.RESTART) {
            setGainSafe(context, 0.0f);
            AL10.alSourceStop(context.sourceId);
            AL10.alSourcef(context.sourceId, AL11.AL_SEC_OFFSET, 0.0f);
            context.currentGain = 0.0f;
            context.restartOnNextEntry = true;
        }
    }

    /**
     * Only clears flags; callers set currentGain and targetGain themselves.
     */
    private static void cancelTransition(SoundContext context) {
        context.transitioning = false;
        context.fadingOut = false;
        context.pendingAction = PendingAction.NONE;
    }

    /**
     * The box is centred on the block's centre and each half-extent is at least 0.5, with bounds
     * inclusive. For example, width 10 at x = 100 gives a centre of 100.5 and covers 95.5 to
     * 105.5. A width of 0 or less covers just 100.0 to 101.0. The position is read from the
     * client's f_91074_ field.
     */
    private static boolean isInsideZone(BlockPos pos, int width, int depth, int height) {
        Minecraft mc = Minecraft.m_91087_();

        if (mc.f_91074_ == null) {
            return false;
        }

        double centerX = pos.m_123341_() + 0.5;
        double centerY = pos.m_123342_() + 0.5;
        double centerZ = pos.m_123343_() + 0.5;

        double halfWidth = Math.max(0.5, width / 2.0);
        double halfDepth = Math.max(0.5, depth / 2.0);
        double halfHeight = Math.max(0.5, height / 2.0);

        double playerX = mc.f_91074_.m_20185_();
        double playerY = mc.f_91074_.m_20186_();
        double playerZ = mc.f_91074_.m_20189_();

        return playerX >= centerX - halfWidth
                && playerX <= centerX + halfWidth
                && playerY >= centerY - halfHeight
                && playerY <= centerY + halfHeight
                && playerZ >= centerZ - halfDepth
                && playerZ <= centerZ + halfDepth;
    }

    /**
     * Calls m_120186_ on the object returned by m_91397_ when that is non-null. It runs each time
     * a winning song starts and on every updateAudio pass while a winner exists.
     */
    public static void suppressVanillaMusic() {
        Minecraft mc = Minecraft.m_91087_();

        if (mc.m_91397_() != null) {
            mc.m_91397_().m_120186_();
        }
    }

    /**
     * Multiplies the configured volume by the MASTER and MUSIC option values and clamps the
     * result. For example, 0.8 × 1.0 × 0.5 gives 0.4, and a configured volume of 3 with both
     * options at 1 clamps to 1.0.
     */
    private static float calculateFinalVolume(float configuredVolume) {
        Minecraft mc = Minecraft.m_91087_();

        float master = mc.f_91066_.m_92147_(SoundSource.MASTER);
        float music = mc.f_91066_.m_92147_(SoundSource.MUSIC);

        return clampGain(configuredVolume * master * music);
    }

    private static float clampGain(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    /**
     * The file is decoded into signed 16-bit little-endian PCM with its original rate and channel
     * count (frame size is channels × 2 bytes) and is held whole in a direct buffer. Only mono and
     * stereo are accepted. Any exception is logged and null is returned, so callers skip the song.
     */
    private static SoundContext createSound(String fileName) {
        File soundFile = new File(MUSIC_FOLDER, fileName);

        if (!soundFile.exists()) {
            CalriRen.LOGGER.error("Sound file does not exist: {}", soundFile.getAbsolutePath());
            return null;
        }

        if (!fileName.toLowerCase(Locale.ROOT).endsWith(".wav")) {
            CalriRen.LOGGER.error("Unsupported sound file: {}", fileName);
            return null;
        }

        try (AudioInputStream input = AudioSystem.getAudioInputStream(soundFile)) {
            AudioFormat base = input.getFormat();
            AudioFormat decoded = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED,
                    base.getSampleRate(),
                    16,
                    base.getChannels(),
                    base.getChannels() * 2,
                    base.getSampleRate(),
                    false);

            byte[] bytes;
            try (AudioInputStream decodedStream = AudioSystem.getAudioInputStream(decoded, input)) {
                bytes = decodedStream.readAllBytes();
            }

            // flip sets the position back to 0 and the limit to the data length, so alBufferData
            // reads the whole decoded clip.
            ByteBuffer data = BufferUtils.createByteBuffer(bytes.length);
            data.put(bytes);
            data.flip();

            int format;

            if (decoded.getChannels() == 1) {
                format = AL10.AL_FORMAT_MONO16;
            } else if (decoded.getChannels() == 2) {
                format = AL10.AL_FORMAT_STEREO16;
            } else {
                CalriRen.LOGGER.error(
                        "Unsupported WAV channel count for {}: {}",
                        fileName,
                        decoded.getChannels());
                return null;
            }

            int bufferId = AL10.alGenBuffers();
            AL10.alBufferData(bufferId, format, data, (int) decoded.getSampleRate());

            int sourceId = AL10.alGenSources();
            AL10.alSourcei(sourceId, AL10.AL_BUFFER, bufferId);
            // Listener-relative at the origin with no rolloff, so the song sounds the same
            // wherever the player stands; looping keeps it repeating until it is paused or
            // stopped.
            AL10.alSourcei(sourceId, AL10.AL_LOOPING, AL10.AL_TRUE);
            AL10.alSourcei(sourceId, AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE);
            AL10.alSource3f(sourceId, AL10.AL_POSITION, 0.0f, 0.0f, 0.0f);
            AL10.alSourcef(sourceId, AL10.AL_ROLLOFF_FACTOR, 0.0f);
            AL10.alSourcef(sourceId, AL10.AL_GAIN, 0.0f);

            // Starts playing silently, so later steps only have to set the gain or start a fade.
            AL10.alSourcePlay(sourceId);

            SoundContext context = new SoundContext(sourceId, bufferId, fileName);
            ACTIVE_SONGS.put(fileName, context);

            return context;

        } catch (Exception exception) {
            CalriRen.LOGGER.error("Could not play WAV file: " + fileName, exception);
            return null;
        }
    }

    /**
     * Collects the keys first and removes them afterwards, for the same iteration reason as in
     * updateAudio.
     */
    private static void validateAudioSources() {
        List<String> invalid = new ArrayList<>();

        for (Map.Entry<String, SoundContext> entry : ACTIVE_SONGS.entrySet()) {
            if (!isSourceValid(entry.getValue())) {
                invalid.add(entry.getKey());
            }
        }

        for (String fileName : invalid) {
            ACTIVE_SONGS.remove(fileName);
        }
    }

    /**
     * A null context or an OpenAL exception counts as invalid.
     */
    private static boolean isSourceValid(SoundContext context) {
        if (context == null) {
            return false;
        }

        try {
            return AL10.alIsSource(context.sourceId);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Prunes a dead entry as it is found, so a null result always means the song must be created
     * again.
     */
    private static SoundContext getValidContext(String fileName) {
        SoundContext context = ACTIVE_SONGS.get(fileName);
        if (context == null) {
            return null;
        }

        if (!isSourceValid(context)) {
            ACTIVE_SONGS.remove(fileName);
            return null;
        }

        return context;
    }

    /**
     * Invalid or failing sources report AL_STOPPED, which leads callers to attempt playSafe; that
     * call does nothing when the source is invalid.
     */
    private static int getSourceStateSafe(SoundContext context) {
        if (!isSourceValid(context)) {
            return AL10.AL_STOPPED;
        }

        try {
            return AL10.alGetSourcei(context.sourceId, AL10.AL_SOURCE_STATE);
        } catch (Exception ignored) {
            return AL10.AL_STOPPED;
        }
    }

    private static void setGainSafe(SoundContext context, float gain) {
        if (!isSourceValid(context)) {
            return;
        }

        try {
            AL10.alSourcef(context.sourceId, AL10.AL_GAIN, clampGain(gain));
        } catch (Exception ignored) {
        }
    }

    private static void playSafe(SoundContext context) {
        if (!isSourceValid(context)) {
            return;
        }

        try {
            AL10.alSourcePlay(context.sourceId);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stop, seek to 0, then play, so the looping song restarts from its first sample.
     */
    private static void restartSourceSafe(SoundContext context) {
        if (!isSourceValid(context)) {
            return;
        }

        try {
            AL10.alSourceStop(context.sourceId);
            AL10.alSourcef(context.sourceId, AL11.AL_SEC_OFFSET, 0.0f);
            AL10.alSourcePlay(context.sourceId);
        } catch (Exception ignored) {
        }
    }

    /**
     * Removing a zone that is not the winner only forgets its settings. Removing the winner fades
     * it out with its own settings, then the next eligible zone takes over.
     */
    public static void stopSound(BlockPos pos) {
        ZoneContext removed = ZONES.remove(pos);

        if (removed == null) {
            return;
        }

        if (!Objects.equals(currentWinner, pos)) {
            return;
        }

        beginFadeOut(removed);
        currentWinner = null;

        reevaluateWinner();
    }

    /**
     * The source is deleted before its buffer, because OpenAL will not delete a buffer that is
     * still attached to a source.
     */
    private static void deleteSong(String fileName) {
        SoundContext context = ACTIVE_SONGS.remove(fileName);

        if (context == null) {
            return;
        }

        try {
            if (AL10.alIsSource(context.sourceId)) {
                AL10.alSourceStop(context.sourceId);
                AL10.alDeleteSources(context.sourceId);
            }
        } catch (Exception ignored) {
        }

        try {
            if (AL10.alIsBuffer(context.bufferId)) {
                AL10.alDeleteBuffers(context.bufferId);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Frees everything at once, without fades. The key set is copied because deleteSong removes
     * entries while the loop runs.
     */
    public static void stopAllSounds() {
        List<String> songs = new ArrayList<>(ACTIVE_SONGS.keySet());

        for (String song : songs) {
            deleteSong(song);
        }

        ACTIVE_SONGS.clear();
        ZONES.clear();

        currentWinner = null;
        lastFadeUpdateTick = Long.MIN_VALUE;
    }

    /**
     * Null becomes the empty string, which validSong rejects.
     */
    private static String normalizeFileName(String fileName) {
        if (fileName == null) {
            return "";
        }

        return fileName.trim();
    }

    /**
     * Null, blank and "EMPTY" in any letter case are not songs, so zones using them never win and
     * never create sources.
     */
    private static boolean validSong(String fileName) {
        return fileName != null
                && !fileName.isBlank()
                && !fileName.equalsIgnoreCase("EMPTY");
    }

    /**
     * What completeExitAction does when a fade-out reaches silence.
     */
    private enum PendingAction {
        NONE,
        PAUSE,
        RESTART
    }

    /**
     * Snapshot of one zone's settings as given to tickSound; it is never changed, only replaced.
     */
    private static class ZoneContext {
        final BlockPos pos;
        final String fileName;
        final float configuredVolume;
        final int width;
        final int depth;
        final int height;
        final int priority;
        final boolean fadeIn;
        final boolean fadeOut;
        final float fadeDuration;
        final boolean continuePlayback;
        final boolean active;

        ZoneContext(
                BlockPos pos,
                String fileName,
                float configuredVolume,
                int width,
                int depth,
                int height,
                int priority,
                boolean fadeIn,
                boolean fadeOut,
                float fadeDuration,
                boolean continuePlayback,
                boolean active) {
            this.pos = pos;
            this.fileName = fileName;
            this.configuredVolume = configuredVolume;
            this.width = width;
            this.depth = depth;
            this.height = height;
            this.priority = priority;
            this.fadeIn = fadeIn;
            this.fadeOut = fadeOut;
            // A negative duration becomes 0, and every fade check requires a value above 0, so
            // this disables the fade.
            this.fadeDuration = Math.max(0.0f, fadeDuration);
            this.continuePlayback = continuePlayback;
            this.active = active;
        }
    }

    /**
     * Mutable playback and fade state for one file's source, shared by every zone that plays that
     * file.
     */
    private static class SoundContext {
        final int sourceId;
        final int bufferId;
        final String fileName;

        float currentGain = 0.0f;
        float targetGain = 0.0f;

        boolean transitioning = false;
        boolean fadingOut = false;

        long transitionStartTick = 0L;
        /**
         * Defaults to 1, so the division in updateAudio never divides by zero, even before a
         * transition has been set.
         */
        long transitionDurationTicks = 1L;
        float transitionStartGain = 0.0f;

        PendingAction pendingAction = PendingAction.NONE;
        /**
         * Set by a RESTART exit and consumed by startWinningSong, which rewinds the source and
         * restarts the fade from 0.
         */
        boolean restartOnNextEntry = false;

        SoundContext(int sourceId, int bufferId, String fileName) {
            this.sourceId = sourceId;
            this.bufferId = bufferId;
            this.fileName = fileName;
        }
    }
}
