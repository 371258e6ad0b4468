/*
 * Drives MusicToolX through the calls a page makes, with Robolectric's MediaPlayer shadows as the
 * audio device and the main looper's clock moved by hand. setUp installs a media-info provider
 * that records each source asked about and serves its length from the media map, a create listener
 * that collects each player shadow, and listeners that collect main and background events. Each
 * test builds its lists with init, issues commands, moves time with advance and checks the
 * recorded events, sources, volumes and player states. events reduces the event objects to strings
 * such as "ready1", so a whole sequence is compared in one assertion.
 */
package com.example.voiceplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Drives MusicToolX as the page does, with Robolectric's MediaPlayer as the device. */
@RunWith(RobolectricTestRunner.class)
public class MusicToolXTest {
    /**
     * Distinct urls, so each is its own DataSource key in media and opened, and the order in
     * opened shows which item was started.
     */
    private static final String A = "https://example.com/a.mp3";
    private static final String B = "https://example.com/b.mp3";
    private static final String C = "https://example.com/c.mp3";
    private static final String CLIP = "https://example.com/clip.mp3";

    // Every source is 1.5 s long unless a test gives it its own MediaInfo.
    private final Map<DataSource, ShadowMediaPlayer.MediaInfo> media = new HashMap<>();
    /**
     * Each source the provider is asked about, in the order asked; a source asked about twice
     * appears twice, which is how a loop back to an item shows up.
     */
    private final List<DataSource> opened = new ArrayList<>();
    // The players in the order the module makes them: main and background first, then clips.
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Events the module sends to the main, background and clip callbacks, as received.
     */
    private final List<JSONObject> main = new ArrayList<>();
    private final List<JSONObject> bg = new ArrayList<>();
    private final List<JSONObject> clip = new ArrayList<>();
    /**
     * Casts each clip event to JSONObject, so data of any other type fails the test with a
     * ClassCastException.
     */
    private final JSCallback clipCall = data -> clip.add((JSONObject) data);
    private final MusicToolX module = new MusicToolX();

    @Before
    public void setUp() {
        // A source not put in media gets a fresh 1500 ms MediaInfo on each call.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return media.getOrDefault(source, new ShadowMediaPlayer.MediaInfo(1500, 0));
        });
        // Tests reach players by index: with init called first, 0 is main and 1 is background, so
        // 2 is the first player made after that.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The page instance wraps the Robolectric application and is set before initMusic, as the
        // host would set it.
        module.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        module.mainListen(data -> main.add((JSONObject) data));
        module.bgListen(data -> bg.add((JSONObject) data));
    }

    @Test
    public void initMusicOrdersListsOpensAssetsAndSetsVolumes() {
        // desc reverses a list: main plays C first, and the background plays B (index 0) before
        // rain.wav (index 1).
        init("desc", list(A, B, C), "desc", list("rain.wav", B));
        // 0.8 and 0.3 are the mainVol and bgVol that init always sends.
        assertEquals(0.8f, players.get(0).getLeftVolume(), 0);
        assertEquals(0.3f, players.get(1).getRightVolume(), 0);

        module.mainHandle("play");
        assertEquals(DataSource.toDataSource(C), opened.get(0));

        // The url goes to the player as it is; the asset is opened from the app's assets.
        module.bgHandle("play");
        // B lasts 1500 ms: progress0 at 1000 ms, then its end is reported as stop0 and rain.wav
        // starts as ready1.
        advance(1500);
        assertEquals(list("ready0", "progress0", "stop0", "ready1"), events(bg));
        assertEquals(DataSource.toDataSource(B), opened.get(1));
        // The asset is opened through a file descriptor, so its DataSource differs from one built
        // from the bare name.
        assertNotEquals(DataSource.toDataSource("rain.wav"), opened.get(2));
    }

    @Test
    public void mainListPlaysEndsAndLoops() {
        init("asc", list(A, B), "asc", list());
        module.mainHandle("play");
        advance(3000);
        // A plays 0 to 1500 ms and B 1500 to 3000 ms; after allEnd the asc list loops back to A as
        // ready0.
        assertEquals(list("ready0", "progress0", "stop0", "ready1", "progress1", "stop1", "allEnd", "ready0"), events(main));
        // ready carries the item's duration and progress its position: 1500 and 1000 ms here.
        assertEquals(1500, (int) main.get(0).getInteger("data"));
        assertEquals(1000, (int) main.get(1).getInteger("data"));
        // Third source opened is A again, the loop's restart.
        assertEquals(DataSource.toDataSource(A), opened.get(2));

        main.clear();
        module.mainHandle("pause");
        module.mainHandle("resume");
        module.mainHandle("stop");
        assertEquals(list("pause0", "playing0", "stop0"), events(main));
        // After stop no further events arrive in 3000 ms, so neither the loop nor progress ticks
        // go on.
        advance(3000);
        assertEquals(3, main.size());
    }

    @Test
    public void mainStartThatFailsSendsMessageAndUrl() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(A), new IOException("refused"));
        init("asc", list(A), "asc", list());
        module.mainHandle("play");
        assertEquals("error", main.get(0).getString("type"));
        // A source refused by setDataSource reports the exception's message followed by the url.
        assertEquals("refused" + A, main.get(0).getString("data"));
    }

    @Test
    public void oneMainItemThatFailsIsNotRestarted() {
        // A fails 500 ms in with extra -1004; a single failing main item is opened once in 3000
        // ms, so the list does not reopen it.
        failAt(A, 500, -1004);
        init("asc", list(A), "asc", list());
        module.mainHandle("play");
        advance(3000);
        assertEquals(1, opened.size());
    }

    @Test
    public void backgroundListLoopsAndSkipsAnItemThatFails() {
        failAt(A, 500, -1004);
        init("asc", list(), "asc", list(A, B));
        module.bgHandle("play");
        advance(2000);
        // A fails at 500 ms; B then plays 500 to 2000 ms, giving progress1 at 1500 ms, stop1 at
        // 2000 ms, then allEnd and A again.
        assertEquals(list("ready0", "error0", "ready1", "progress1", "stop1", "allEnd", "ready0"), events(bg));
        // Text comes from MediaPlayerHelper's error listener: what 1, extra -1004.
        assertEquals("MediaPlayer error 1, -1004", bg.get(1).getString("data"));
    }

    @Test
    public void oneBackgroundItemThatFailsEndsTheList() {
        failAt(A, 500, -1004);
        init("asc", list(), "asc", list(A));
        module.bgHandle("play");
        advance(3000);
        // With its only item failing, the background list ends with allEnd instead of reopening A.
        assertEquals(list("ready0", "error0", "allEnd"), events(bg));
        assertEquals(1, opened.size());
    }

    @Test
    public void volumeSettersChangeThePlayers() {
        init("asc", list(A), "asc", list(B));
        module.setMainVolume(0.5f);
        module.setBgVolume(0.1f);
        assertEquals(0.5f, players.get(0).getLeftVolume(), 0);
        assertEquals(0.1f, players.get(1).getLeftVolume(), 0);
    }

    @Test
    public void initMainDataReloadsMainAloneAndReleasesTheClip() {
        init("asc", list(A), "asc", list(B));
        module.bgHandle("play");
        module.addAudio(clipJson(), clipCall);
        advance(500);
        module.initMainData(JSON.parseObject("{\"mainVol\":0.6,\"mainType\":\"asc\",\"mainAudio\":" + items(list(C)) + "}"));
        // initMainData releases the clip (player 2) and makes a new main player (3) with the new
        // mainVol, while background keeps playing.
        assertEquals(State.END, players.get(2).getState());
        assertEquals(State.STARTED, players.get(1).getState());
        assertEquals(0.6f, players.get(3).getLeftVolume(), 0);
        module.mainHandle("play");
        assertEquals(DataSource.toDataSource(C), opened.get(opened.size() - 1));
    }

    @Test
    public void initBgDataReloadsBackgroundAlone() {
        init("asc", list(A), "asc", list(B));
        module.mainHandle("play");
        module.initBgData(JSON.parseObject("{\"bgVol\":0.2,\"bgType\":\"desc\",\"bgAudio\":" + items(list(B, C)) + "}"));
        module.bgHandle("play");
        advance(100);
        // desc over B, C starts C, on a new background player with volume 0.2; main keeps playing.
        assertEquals(DataSource.toDataSource(C), opened.get(opened.size() - 1));
        assertEquals(0.2f, players.get(2).getLeftVolume(), 0);
        assertEquals(State.STARTED, players.get(0).getState());
    }

    @Test
    public void pageCommandsReachBackgroundAndMainOrClip() {
        init("asc", list(A), "asc", list(B));
        module.mainHandle("play");
        module.bgHandle("play");
        advance(100);
        // With no clip, pause and resume reach both main and background.
        module.pause();
        module.resume();
        assertEquals(list("ready0", "pause0", "playing0"), events(main));
        assertEquals(list("ready0", "pause0", "playing0"), events(bg));

        module.addAudio(clipJson(), clipCall);
        advance(100);
        main.clear();
        // Once a clip is present, page pause and stop go to the clip and background, and main
        // receives nothing.
        module.pause();
        module.stop();
        assertEquals(list("ready", "pause", "stop"), events(clip));
        assertEquals(list(), events(main));
        assertEquals(list("ready0", "pause0", "playing0", "pause0", "stop0"), events(bg));
    }

    @Test
    public void clipTakesMainCommandsAndResumesMainWhenItEnds() {
        init("asc", list(A, B), "asc", list());
        module.mainHandle("play");
        advance(500);
        module.addAudio(clipJson(), clipCall);
        advance(100);
        // Adding a clip pauses the playing main item.
        assertEquals(list("ready0", "pause0"), events(main));

        module.mainHandle("pause");
        // While the clip is present, main commands act on it: play restarts the clip, which
        // reopens CLIP and sends ready again.
        module.mainHandle("play");
        advance(100);
        assertEquals(list("ready", "pause", "ready"), events(clip));
        assertEquals(DataSource.toDataSource(CLIP), opened.get(opened.size() - 1));
        // Clip's 1500 ms end sends allEnd to the clip callback and resumes main.
        advance(1500);
        assertEquals("allEnd", clip.get(clip.size() - 1).getString("type"));
        assertEquals(list("ready0", "pause0", "playing0"), events(main));
        // Resumed where it was paused, not restarted.
        assertTrue(players.get(0).getCurrentPositionRaw() >= 500);
    }

    @Test
    public void clipEndOrFailureStartsMainAtItsIndexWhenMainWasNotPlaying() {
        init("asc", list(A, B), "asc", list());
        module.mainHandle("play");
        // A ends at 1500 ms, B is playing at 2000 ms when main stops, leaving main at index 1.
        advance(2000);
        module.mainHandle("stop");
        main.clear();
        module.addAudio(clipJson(), clipCall);
        advance(1600);
        // A clip ending while main is stopped starts main at its index, here ready1.
        assertEquals(list("ready1"), events(main));

        // The second clip fails 200 ms in, an error that still hands control back to main.
        failAt(CLIP, 200, 0);
        main.clear();
        clip.clear();
        module.addAudio(clipJson(), clipCall);
        advance(300);
        assertEquals(list("ready", "error"), events(clip));
        // Main was playing B this time, so the clip pauses it and the clip's error resumes it.
        assertEquals(list("pause1", "playing1"), events(main));
    }

    @Test
    public void clipEndsWithAnEmptyMainList() {
        init("asc", list(), "asc", list());
        module.addAudio(clipJson(), clipCall);
        advance(1600);
        // With an empty main list the clip still plays through to allEnd.
        assertEquals(list("ready", "progress", "allEnd"), events(clip));
    }

    @Test
    public void destroyReleasesEverythingAndEmptiesTheLists() {
        // The host's destroy() goes through destroyMusic().
        init("asc", list(A), "asc", list(B));
        module.mainHandle("play");
        module.bgHandle("play");
        module.addAudio(clipJson(), clipCall);
        module.destroy();
        for (ShadowMediaPlayer player : players) {
            // Every player made, clip included, ends in the END state.
            assertEquals(State.END, player.getState());
        }
        int count = opened.size();
        module.bgHandle("play");
        module.stop();
        // After destroy, commands open no new source.
        assertEquals(count, opened.size());
    }

    private void init(String mainType, List<String> mainAudio, String bgType, List<String> bgAudio) {
        // Fixed volumes: 0.8 for main, 0.3 for background.
        module.initMusic(JSON.parseObject("{\"bgType\":\"" + bgType + "\",\"bgVol\":0.3,\"mainVol\":0.8,\"mainType\":\""
                + mainType + "\",\"bgAudio\":" + items(bgAudio) + ",\"mainAudio\":" + items(mainAudio) + "}"));
    }

    /** The url's 1.5 s item fails with error (1, extra) once it has played offset milliseconds. */
    private void failAt(String url, int offset, int extra) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1500, 0);
        info.scheduleErrorAtOffset(offset, 1, extra);
        // Keyed by the url's DataSource, the key the provider looks up, so every later open of
        // that url fails the same way.
        media.put(DataSource.toDataSource(url), info);
    }

    private static String items(List<String> urls) {
        List<Map<String, String>> items = new ArrayList<>();
        for (String url : urls) {
            Map<String, String> item = new HashMap<>();
            // Name equals url, so events and sources can be matched by url alone.
            item.put("name", url);
            item.put("url", url);
            items.add(item);
        }
        return JSON.toJSONString(items);
    }

    private static JSONObject clipJson() {
        return JSON.parseObject("{\"name\":\"clip\",\"url\":\"" + CLIP + "\"}");
    }

    private static List<String> list(String... values) {
        // Copied into an ArrayList so the result compares equal to the list events returns.
        return new ArrayList<>(List.of(values));
    }

    /** Each event as its type and playIndex, e.g. "ready1"; progress only as its type. */
    private static List<String> events(List<JSONObject> events) {
        List<String> names = new ArrayList<>();
        for (JSONObject event : events) {
            Integer index = event.getInteger("playIndex");
            names.add(event.getString("type") + (index == null ? "" : index));
        }
        return names;
    }

    private static void advance(long millis) {
        // Runs the main looper's tasks due within millis of Robolectric's clock, which includes
        // the shadow players' scheduled completions and errors and the helpers' progress ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
