package com.example.voiceplayer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Does the host's part for the player page: creates the module, hands it the page, and calls its
 * methods as the page's JavaScript would, printing every event the module sends back. Robolectric
 * is the Android host and its MediaPlayer the audio device. Run it with
 * mvn -B -q test -Dtest=MusicPageExample
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPageExample {

    @Test
    public void playPage() {
        // The device's lengths: the asset (opened from its file descriptor) is 1.5 s, urls as listed.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(
                source.equals(DataSource.toDataSource("https://example.com/story1.mp3")) ? 3000
                        : source.equals(DataSource.toDataSource("https://example.com/story2.mp3")) ? 2000
                        : source.equals(DataSource.toDataSource("https://example.com/wind.mp3")) ? 2500
                        : 1500, 0));

        MusicToolX module = new MusicToolX();
        module.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        module.mainListen(data -> System.out.println("main: " + data));
        module.bgListen(data -> System.out.println("bg:   " + data));

        module.initMusic(JSON.parseObject("{\"bgType\":\"asc\",\"bgVol\":0.3,\"mainVol\":1,\"mainType\":\"asc\","
                + "\"bgAudio\":[{\"name\":\"wind\",\"url\":\"https://example.com/wind.mp3\"},{\"name\":\"rain\",\"url\":\"rain.wav\"}],"
                + "\"mainAudio\":[{\"name\":\"story 1\",\"url\":\"https://example.com/story1.mp3\"},"
                + "{\"name\":\"story 2\",\"url\":\"https://example.com/story2.mp3\"}]}"));
        module.mainHandle("play");
        module.bgHandle("play");
        System.out.println("-- both lists play through and loop");
        play(5500);

        System.out.println("-- a clip is inserted");
        module.addAudio(JSON.parseObject("{\"name\":\"bell\",\"url\":\"https://example.com/bell.mp3\"}"),
                data -> System.out.println("clip: " + data));
        play(2000);

        System.out.println("-- the whole page pauses, resumes and stops");
        module.pause();
        play(1000);
        module.resume();
        play(1000);
        module.stop();
        module.destroy();
    }

    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
