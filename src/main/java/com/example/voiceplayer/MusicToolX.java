/*
 * Exposes a three-channel audio player to uni-app/Weex JavaScript: a main playlist, a background
 * playlist, and a one-off inserted clip that takes over the main channel while it exists.
 * initMusic, or initMainData and initBgData, builds the lists from JSON and creates a
 * MediaPlayerHelper for each channel. mainHandle, bgHandle and the all-channel stop, pause and
 * resume then drive playback, and addAudio starts a clip. Each helper reports state changes to a
 * listener, which turns them into {type, data, playIndex} JSON for the callback registered by
 * mainListen or bgListen, and which starts the next item when a track ends. The indexes, mainPause
 * and the nullable insertPlayerHelper are shared between the JS-facing methods and these
 * listeners.
 */
package com.example.voiceplayer;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MusicToolX extends UniDestroyableModule {
    /**
     * Callbacks registered by mainListen and bgListen, kept alive across invocations; they stay
     * null until registered and survive destroyMusic.
     */
    private JSCallback mainPlayCall,backPlayCall;

    /**
     * One helper per channel. insertPlayerHelper is non-null only while an inserted clip is
     * active, and that non-null state is what routes mainHandle, stop, pause and resume to the
     * clip instead of the main list.
     */
    private MediaPlayerHelper mainPlayerHelper,backPlayerHelper,insertPlayerHelper;
    /**
     * Main items in playback order, after initMusic or initMainData has applied the "desc" or
     * "random" ordering; mainIndex points into this list.
     */
    private List<MediaPlayerHelper.MediaInfo> mainList=new ArrayList<>();
    private List<MediaPlayerHelper.MediaInfo> backList=new ArrayList<>();
    private List<MediaPlayerHelper.MediaInfo> insertList=new ArrayList<>();

    /**
     * Index of the current main item. mainPlayState advances it on ended or error and wraps it to
     * 0 past the end; the init methods and destroyMusic reset it.
     */
    private int mainIndex=0;

    /**
     * Index of the current background item, advanced and wrapped by bgPlayListen in the same way
     * mainIndex is.
     */
    private int bgIndex=0;

    /**
     * True only after addAudio paused a main track that was playing, so that the clip's end or
     * error resumes that track with play() instead of starting the item at mainIndex over.
     */
    private Boolean mainPause=false;

    /**
     * URL of the last clip passed to addAudio; mainHandle("play") restarts it while the clip's
     * helper still exists.
     */
    private String insertUrl;

    private int position;

    /**
     * 初始化
     */
    @JSMethod(uiThread = true)
    public void initMusic(JSONObject json){
        // Resetting the indexes makes both new lists start from their first item.
        position=0;
        mainIndex=0;
        bgIndex=0;
        mainPause=false;
        // Helpers from an earlier init are released before being replaced, so the old players stop
        // reporting to the listeners.
        if(mainPlayerHelper!=null){
            mainPlayerHelper.release();
            mainPlayerHelper =null;
        }

        if(backPlayerHelper!=null){
            backPlayerHelper.release();
            backPlayerHelper =null;
        }

        // A pending clip is discarded here but not recreated; only addAudio creates the clip
        // helper.
        if(insertPlayerHelper!=null){
            insertPlayerHelper.release();
            insertPlayerHelper =null;
        }
        mainPlayerHelper = MediaPlayerHelper.getInstance(mWXSDKInstance.getContext());
        mainPlayerHelper.setOnStatusCallbackListener(mainPlayState);
        backPlayerHelper = MediaPlayerHelper.getInstance(mWXSDKInstance.getContext());
        backPlayerHelper.setOnStatusCallbackListener(bgPlayListen);

        // bgType and mainType are compared with equals further down, so the JSON must carry both
        // along with the two volumes and the two audio arrays.
        String bgType=json.getString("bgType");
        float bgVol=json.getFloat("bgVol");
        backPlayerHelper.setStreamVolume(bgVol);

        float mainVol=json.getFloat("mainVol");
        mainPlayerHelper.setStreamVolume(mainVol);

        String mainType=json.getString("mainType");
        JSONArray bgAudio=json.getJSONArray("bgAudio");
        JSONArray mainAudio=json.getJSONArray("mainAudio");

        // The lists are cleared in place rather than replaced, so a playlist never keeps items
        // from an earlier call.
        mainList.clear();
        backList.clear();
        for (int i=0;i<bgAudio.size();i++){
            JSONObject jsonObject= bgAudio.getJSONObject(i);
            String url=jsonObject.getString("url");
            String name=jsonObject.getString("name");
            MediaPlayerHelper.MediaInfo mediaInfo= new MediaPlayerHelper.MediaInfo(name,url);
            // Background URLs starting with "http" are streamed, and any other value is marked as
            // an asset, e.g. "bg/rain.mp3" gives isAsset true. Main items never set isAsset and
            // keep the MediaInfo default.
            if(url.startsWith("http")){
                mediaInfo.isAsset=false;
            }else{
                mediaInfo.isAsset=true;
            }
            backList.add(mediaInfo);
        }
        // "desc" reverses the order given, e.g. [a, b, c] becomes [c, b, a]; "random" shuffles it;
        // any other value keeps it unchanged.
        if(bgType.equals("desc")){
            Collections.reverse(backList);
        }else if(bgType.equals("random")){
            Collections.shuffle(backList);
        }

        for (int i=0;i<mainAudio.size();i++){
            JSONObject jsonObject= mainAudio.getJSONObject(i);
            String url=jsonObject.getString("url");
            String name=jsonObject.getString("name");
            MediaPlayerHelper.MediaInfo mediaInfo= new MediaPlayerHelper.MediaInfo(name,url);
            mainList.add(mediaInfo);
        }
        if(mainType.equals("desc")){
            Collections.reverse(mainList);
        }else if(mainType.equals("random")){
            Collections.shuffle(mainList);
        }
    }

    /**
     * 设置主音量
     */
    @JSMethod(uiThread = true)
    public void setMainVolume(float value){
        // The volume goes to the current main helper. A later initMusic or initMainData replaces
        // that helper and applies mainVol from its own JSON instead.
        mainPlayerHelper.setStreamVolume(value);
    }

    /**
     * 设置背景音量
     */
    @JSMethod(uiThread = true)
    public void setBgVolume(float value){
        backPlayerHelper.setStreamVolume(value);
    }

    //主方法
    @JSMethod(uiThread = true)
    public void mainHandle(String type){

        // While a clip exists, every command acts on the clip and returns, leaving the main list
        // and mainIndex untouched.
        if(insertPlayerHelper!=null){
            if(type.equals("play")){
                if(insertPlayerHelper.isPlaying()){
                    insertPlayerHelper.stop();
                }
                // "play" restarts the clip from insertUrl with an empty name; this works even
                // after the clip's first start failed.
                if(insertUrl!=null){
                    MediaPlayerHelper.MediaInfo mediaInfo= new MediaPlayerHelper.MediaInfo("",insertUrl);
                    try {
                        insertPlayerHelper.start(mediaInfo);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }else if(type.equals("pause")){
                insertPlayerHelper.pause();
            }else if(type.equals("stop")){
                insertPlayerHelper.stop();
            }else if(type.equals("resume")){
                insertPlayerHelper.playOrPause();
            }
            return;
        }
        // With an empty main list, for example after destroyMusic, every command is ignored.
        if(mainList.size()==0){
            return;
        }
        if(type.equals("play")){
            if(mainIndex<mainList.size()){
                // The current track is stopped first, so "play" always restarts the item at
                // mainIndex from its beginning.
                if(mainPlayerHelper.isPlaying()){
                    mainPlayerHelper.stop();
                }
                try {
                    mainPlayerHelper.start(mainList.get(mainIndex));
                }catch (Exception e){
                    e.printStackTrace();
                    if(mainPlayCall!=null){
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type","error");
                        jsonObject.put("data",e.getLocalizedMessage()+mainList.get(mainIndex).url);
                        mainPlayCall.invokeAndKeepAlive(jsonObject);
                    }
                }
            }
        }else if(type.equals("pause")){
            mainPlayerHelper.pause();
        }else if(type.equals("stop")){
            mainPlayerHelper.stop();
        }else if(type.equals("resume")){
            // "resume" maps to playOrPause, the same call the all-channel resume() uses.
            mainPlayerHelper.playOrPause();
        }
    }

    @JSMethod(uiThread = true)
    public void destroyMusic() {
        // Releases every helper and replaces both lists with new empty ones. The handle methods
        // and stop/pause/resume then do nothing until the next init, because they check list sizes
        // or the clip helper first.
        position=0;
        mainIndex=0;
        bgIndex=0;
        mainPause=false;
        if(insertPlayerHelper!=null){
            insertPlayerHelper.release();
            insertPlayerHelper =null;
        }

        if(mainPlayerHelper!=null){
            mainPlayerHelper.release();
            mainPlayerHelper =null;
        }

        if(backPlayerHelper!=null){
            backPlayerHelper.release();
            backPlayerHelper =null;
        }
        mainList=new ArrayList<>();
        backList=new ArrayList<>();
    }

    //背景方法
    @JSMethod(uiThread = true)
    public void bgHandle(String type){
        // The background channel ignores any inserted clip and keeps playing alongside it.
        if(backList.size()==0){
            return;
        }
        if(type.equals("play")){
            if(bgIndex<backList.size()){
                // Unlike the main channel, stop is called whether or not anything is playing
                // before the item at bgIndex is started.
                backPlayerHelper.stop();
                try {
                    backPlayerHelper.start(backList.get(bgIndex));
                }catch (Exception e){
                    e.printStackTrace();
                    if(backPlayCall!=null){
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type","error");
                        jsonObject.put("data",e.getLocalizedMessage());
                        backPlayCall.invokeAndKeepAlive(jsonObject);
                    }
                }

            }
        }else if(type.equals("pause")){
            backPlayerHelper.pause();
        }else if(type.equals("stop")){
            backPlayerHelper.stop();
        }else if(type.equals("resume")){
            backPlayerHelper.playOrPause();
        }
    }

    /**
     * 初始化主要数据
     */
    @JSMethod(uiThread = true)
    public void initMainData(JSONObject json){
        // Rebuilds only the main channel; the background helper and backList stay as they were and
        // keep playing.
        position=0;
        mainIndex=0;
        if(mainPlayerHelper!=null){
            mainPlayerHelper.release();
            mainPlayerHelper =null;
        }
        // A pending clip is dropped as well. mainPause is cleared only in this case, because it
        // relates only to a main track paused for a clip.
        if(insertPlayerHelper!=null){
            insertPlayerHelper.release();
            insertPlayerHelper =null;
            mainPause=false;
        }

        mainPlayerHelper = MediaPlayerHelper.getInstance(mWXSDKInstance.getContext());
        mainPlayerHelper.setOnStatusCallbackListener(mainPlayState);

        float mainVol=json.getFloat("mainVol");
        mainPlayerHelper.setStreamVolume(mainVol);

        String mainType=json.getString("mainType");
        JSONArray mainAudio=json.getJSONArray("mainAudio");

        mainList.clear();
        for (int i=0;i<mainAudio.size();i++){
            JSONObject jsonObject= mainAudio.getJSONObject(i);
            String url=jsonObject.getString("url");
            String name=jsonObject.getString("name");
            MediaPlayerHelper.MediaInfo mediaInfo= new MediaPlayerHelper.MediaInfo(name,url);
            mainList.add(mediaInfo);
        }
        if(mainType.equals("desc")){
            Collections.reverse(mainList);
        }else if(mainType.equals("random")){
            Collections.shuffle(mainList);
        }
    }

    /**
     * 初始化副要数据
     */
    @JSMethod(uiThread = true)
    public void initBgData(JSONObject json){
        // Rebuilds only the background channel with the same JSON keys and ordering rules as
        // initMusic. The main channel and any clip are left alone.
        bgIndex=0;

        if(backPlayerHelper!=null){
            backPlayerHelper.release();
            backPlayerHelper =null;
        }

        backPlayerHelper = MediaPlayerHelper.getInstance(mWXSDKInstance.getContext());
        backPlayerHelper.setOnStatusCallbackListener(bgPlayListen);

        String bgType=json.getString("bgType");
        float bgVol=json.getFloat("bgVol");
        backPlayerHelper.setStreamVolume(bgVol);

        JSONArray bgAudio=json.getJSONArray("bgAudio");

        backList.clear();
        for (int i=0;i<bgAudio.size();i++){
            JSONObject jsonObject= bgAudio.getJSONObject(i);
            String url=jsonObject.getString("url");
            String name=jsonObject.getString("name");
            MediaPlayerHelper.MediaInfo mediaInfo= new MediaPlayerHelper.MediaInfo(name,url);
            if(url.startsWith("http")){
                mediaInfo.isAsset=false;
            }else{
                mediaInfo.isAsset=true;
            }
            backList.add(mediaInfo);
        }
        if(bgType.equals("desc")){
            Collections.reverse(backList);
        }else if(bgType.equals("random")){
            Collections.shuffle(backList);
        }
    }

    //主播放监听
    @JSMethod(uiThread = true)
    public void mainListen(JSCallback callback){
        this.mainPlayCall=callback;
    }

    //副播放监听
    @JSMethod(uiThread = true)
    public void bgListen(JSCallback callback){
        this.backPlayCall=callback;
    }

    //停止全部
    @JSMethod(uiThread = true)
    public void stop(){
        // Background is stopped when it has items. Then either the clip or the main track is
        // stopped, never both: while a clip exists, the main track stays as addAudio left it.
        if(backList.size()>0){
            backPlayerHelper.stop();
        }
        if(insertPlayerHelper!=null){
            insertPlayerHelper.stop();
        }else if(mainList.size()>0){
            mainPlayerHelper.stop();
        }

    }

    //暂停
    @JSMethod(uiThread = true)
    public void pause(){
        // Same routing as stop(): background plus either the clip or the main track.
        if(backList.size()>0){
            backPlayerHelper.pause();
        }
        if(insertPlayerHelper!=null){
            insertPlayerHelper.pause();
        }else if(mainList.size()>0){
            mainPlayerHelper.pause();
        }
    }

    //继续
    @JSMethod(uiThread = true)
    public void resume(){

        if(backList.size()>0){
            backPlayerHelper.playOrPause();
        }
        // While a clip exists, only the clip is toggled, and the main track waits for the clip to
        // end or fail.
        if(insertPlayerHelper!=null){
            insertPlayerHelper.playOrPause();
        }else if(mainList.size()>0){
            mainPlayerHelper.playOrPause();
        }
    }

    //插音
    @JSMethod(uiThread = true)
    public void addAudio(JSONObject json,final JSCallback callback){
        // Only a main track that is playing is paused and flagged. The background channel is not
        // touched and plays under the clip.
        if(mainPlayerHelper.isPlaying()){
            mainPause=true;
            mainPlayerHelper.pause();
        }
        // Replacing a clip does not give control back to main in between. If the first clip paused
        // main, main is no longer playing now, so mainPause stays true and main still resumes
        // after the new clip.
        if(insertPlayerHelper!=null){
            insertPlayerHelper.release();
            insertPlayerHelper=null;
        }
        insertPlayerHelper=MediaPlayerHelper.getInstance(mWXSDKInstance.getContext());
        // The listener closes over the callback passed with this clip, so clip events go to that
        // callback and not to mainPlayCall.
        insertPlayerHelper.setOnStatusCallbackListener(new MediaPlayerHelper.OnStatusCallbackListener() {
            @Override
            public void onStatusCallbackNext(MediaPlayerHelper.CallBackState state, Object... arg) {
                JSONObject jsonObject = null;
                switch (state) {
                    // "ready" carries the clip's duration as reported by the helper.
                    case ready:
                        jsonObject = new JSONObject();
                        jsonObject.put("type","ready");
                        jsonObject.put("data",insertPlayerHelper.duration());
                        callback.invokeAndKeepAlive(jsonObject);
                        break;
                    // A stop is only reported. The clip helper stays set, so the main channel
                    // stays paused until the clip is replaced, discarded by an init, or ends.
                    case stop:
                        jsonObject = new JSONObject();
                        jsonObject.put("type","stop");
                        callback.invokeAndKeepAlive(jsonObject);
                        break;
                    case error:
                        jsonObject = new JSONObject();
                        jsonObject.put("type","error");
                        jsonObject.put("data",arg[0]);
                        callback.invokeAndKeepAlive(jsonObject);
                        // The clip's helper is released and dropped. That hands mainHandle, stop,
                        // pause and resume back to the main list.
                        insertPlayerHelper.release();
                        insertPlayerHelper=null;
                        // mainPause is true only if addAudio paused a playing main track. In that
                        // case the track continues with play(); otherwise the item at mainIndex, if
                        // the main list has one, is started from the beginning.
                        if(mainPause){
                            mainPlayerHelper.play();
                            mainPause=false;
                        }else if(mainList.size()>0){
                            try {
                                mainPlayerHelper.start(mainList.get(mainIndex));
                            }catch (Exception e){
                                e.printStackTrace();
                                if(mainPlayCall!=null){
                                    jsonObject = new JSONObject();
                                    jsonObject.put("type","error");
                                    jsonObject.put("data",e.getLocalizedMessage()+mainList.get(mainIndex).url);
                                    mainPlayCall.invokeAndKeepAlive(jsonObject);
                                }
                            }
                        }
                        break;
                    // A clip that finishes is reported as "allEnd", and the main channel then
                    // takes over in the same way as in the error branch.
                    case ended:
                        jsonObject = new JSONObject();
                        jsonObject.put("type","allEnd");
                        callback.invokeAndKeepAlive(jsonObject);
                        insertPlayerHelper.release();
                        insertPlayerHelper=null;
                        if(mainPause){
                            mainPlayerHelper.play();
                            mainPause=false;
                        }else if(mainList.size()>0){
                            try {
                                    mainPlayerHelper.start(mainList.get(mainIndex));
                                }catch (Exception e){
                                    e.printStackTrace();
                                    if(mainPlayCall!=null){
                                        jsonObject = new JSONObject();
                                        jsonObject.put("type","error");
                                        jsonObject.put("data",e.getLocalizedMessage()+mainList.get(mainIndex).url);
                                        mainPlayCall.invokeAndKeepAlive(jsonObject);
                                    }
                                }
                        }
                        break;
                    // Buffering notifications without arguments are dropped, and the return skips
                    // the log line as well.
                    case buffering:
                        if(arg.length==0){
                            return;
                        }
                        jsonObject = new JSONObject();
                        jsonObject.put("type","buffering");
                        callback.invokeAndKeepAlive(jsonObject);
                        break;
                    // The helper's current state decides whether "playing" or "pause" is sent;
                    // notifications without arguments are ignored.
                    case playOrPause:
                        if(arg.length==0){
                            return;
                        }
                        if(insertPlayerHelper.isPlaying()){
                            jsonObject = new JSONObject();
                            jsonObject.put("type","playing");
                            callback.invokeAndKeepAlive(jsonObject);
                        }else{
                            jsonObject = new JSONObject();
                            jsonObject.put("type","pause");
                            callback.invokeAndKeepAlive(jsonObject);
                        }

                        break;
                    // "progress" carries the helper's current position.
                    case progress:
                        jsonObject = new JSONObject();
                        jsonObject.put("type","progress");
                        jsonObject.put("data",insertPlayerHelper.position());
                        callback.invokeAndKeepAlive(jsonObject);
                        break;
                }
                // Every event sent to JS from the clip listener is also written to the log.
                if(jsonObject!=null){
                    Log.e("han","播放状态"+jsonObject.toJSONString());
                }
            }
        });

        // insertUrl is stored before start, so mainHandle("play") can retry the clip even if this
        // start throws.
        String url=json.getString("url");
        insertUrl=url;
        String name=json.getString("name");
        MediaPlayerHelper.MediaInfo mediaInfo= new MediaPlayerHelper.MediaInfo(name,url);
        try {
            insertPlayerHelper.start(mediaInfo);
        }catch (Exception e){
            e.printStackTrace();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type","error");
            jsonObject.put("data",e.getLocalizedMessage());
            callback.invokeAndKeepAlive(jsonObject);
        }
        }

    /**
     * Framework teardown hook from UniDestroyableModule; it releases everything through
     * destroyMusic.
     */
    @Override
    public void destroy() {
        destroyMusic();
    }

    /**
     * Turns background helper events into JSON tagged with bgIndex and moves through backList on
     * its own as tracks end or fail.
     */
    MediaPlayerHelper.OnStatusCallbackListener bgPlayListen =new MediaPlayerHelper.OnStatusCallbackListener() {
        @Override
        public void onStatusCallbackNext(MediaPlayerHelper.CallBackState state, Object... arg) {
            // With no callback registered, every event is ignored, including "ended", so the
            // background list does not advance to the next item.
            if(backPlayCall==null){
                return;
            }
            JSONObject jsonObject = new JSONObject();
            switch (state){
                case ready:
                    jsonObject.put("type","ready");
                    jsonObject.put("data",backPlayerHelper.duration());
                    jsonObject.put("playIndex",bgIndex);
                    backPlayCall.invokeAndKeepAlive(jsonObject);
                    break;
                // The list loops. With 3 items, the end of index 2 gives bgIndex 3, which equals
                // the size, so "stop" for 2 is followed by "allEnd", bgIndex becomes 0 and item 0
                // starts.
                case ended:
                    jsonObject.put("type","stop");
                    jsonObject.put("playIndex",bgIndex);
                    backPlayCall.invokeAndKeepAlive(jsonObject);
                    bgIndex++;
                    if(bgIndex==backList.size()){
                        bgIndex=0;

                        jsonObject = new JSONObject();
                        jsonObject.put("type","allEnd");
                        backPlayCall.invokeAndKeepAlive(jsonObject);
                    }
                    try {
                        backPlayerHelper.start(backList.get(bgIndex));
                    }catch (Exception e){
                        e.printStackTrace();
                        jsonObject = new JSONObject();
                        jsonObject.put("type","error");
                        jsonObject.put("data",e.getLocalizedMessage());
                        backPlayCall.invokeAndKeepAlive(jsonObject);
                    }

                    break;
                case stop:
                    jsonObject.put("type","stop");
                    jsonObject.put("playIndex",bgIndex);
                    backPlayCall.invokeAndKeepAlive(jsonObject);
                    break;
                // A failing one-item list resets, reports "allEnd" and stops instead of restarting
                // the same file. Longer lists skip ahead and wrap exactly as in the ended case,
                // including the "allEnd" event.
                case error:
                    jsonObject.put("type","error");
                    jsonObject.put("playIndex",bgIndex);
                    jsonObject.put("data",arg[0]);
                    backPlayCall.invokeAndKeepAlive(jsonObject);
                    if(backList.size()==1){
                        bgIndex=0;

                        jsonObject = new JSONObject();
                        jsonObject.put("type","allEnd");
                        backPlayCall.invokeAndKeepAlive(jsonObject);
                        return;
                    }
                    bgIndex++;
                    if(bgIndex==backList.size()){
                        bgIndex=0;

                        jsonObject = new JSONObject();
                        jsonObject.put("type","allEnd");
                        backPlayCall.invokeAndKeepAlive(jsonObject);
                    }
                    try {
                        backPlayerHelper.start(backList.get(bgIndex));
                    }catch (Exception e){
                        e.printStackTrace();
                        jsonObject = new JSONObject();
                        jsonObject.put("type","error");
                        jsonObject.put("data",e.getLocalizedMessage());
                        backPlayCall.invokeAndKeepAlive(jsonObject);
                    }
                    break;
                // Buffering notifications without arguments are ignored, as in the clip listener.
                case buffering:
                    if(arg.length==0){
                        return;
                    }
                    jsonObject.put("type","buffering");
                    jsonObject.put("playIndex",bgIndex);
                    backPlayCall.invokeAndKeepAlive(jsonObject);
                    break;
                // Notifications without arguments are ignored; otherwise the helper's state picks
                // "playing" or "pause".
                case playOrPause:
                    if(arg.length==0){
                        return;
                    }
                    if(backPlayerHelper.isPlaying()){
                        jsonObject.put("type","playing");
                        jsonObject.put("playIndex",bgIndex);
                        backPlayCall.invokeAndKeepAlive(jsonObject);
                    }else{
                        jsonObject.put("type","pause");
                        jsonObject.put("playIndex",bgIndex);
                        backPlayCall.invokeAndKeepAlive(jsonObject);
                    }

                    break;
                // "progress" carries the background helper's position together with bgIndex.
                case progress:

                    jsonObject.put("type","progress");
                    jsonObject.put("data",backPlayerHelper.position());
                    jsonObject.put("playIndex",bgIndex);
                    backPlayCall.invokeAndKeepAlive(jsonObject);
                    break;
            }
        }


    };


    /**
     * Turns main helper events into JSON tagged with mainIndex for mainPlayCall, and moves through
     * mainList as tracks end or fail.
     */
    MediaPlayerHelper.OnStatusCallbackListener mainPlayState=new MediaPlayerHelper.OnStatusCallbackListener() {
        @Override
        public void onStatusCallbackNext(MediaPlayerHelper.CallBackState state, Object... arg) {
            JSONObject jsonObject = null;
            switch (state){
                // "ready" reports the duration of the item at mainIndex.
                case ready:
                    jsonObject = new JSONObject();
                    jsonObject.put("type","ready");
                    jsonObject.put("playIndex",mainIndex);
                    jsonObject.put("data",mainPlayerHelper.duration());
                    mainPlayCall.invokeAndKeepAlive(jsonObject);
                    break;
                // The main list loops like the background one. With 2 items, the end of index 1
                // gives mainIndex 2, so "allEnd" is sent, mainIndex returns to 0 and item 0
                // starts.
                case ended:
                    jsonObject = new JSONObject();
                    jsonObject.put("type","stop");
                    jsonObject.put("playIndex",mainIndex);
                    mainPlayCall.invokeAndKeepAlive(jsonObject);
                    mainIndex++;
                    if(mainIndex==mainList.size()){
                        mainIndex=0;
                        jsonObject = new JSONObject();
                        jsonObject.put("type","allEnd");
                        if(mainPlayCall!=null) {
                            mainPlayCall.invokeAndKeepAlive(jsonObject);
                        }
                    }
                    try {
                        mainPlayerHelper.start(mainList.get(mainIndex));
                    }catch (Exception e){
                        e.printStackTrace();
                        jsonObject = new JSONObject();
                        jsonObject.put("type","error");
                        jsonObject.put("data",e.getLocalizedMessage()+mainList.get(mainIndex).url);
                        if(mainPlayCall!=null) {
                            mainPlayCall.invokeAndKeepAlive(jsonObject);
                        }
                    }
                    break;
                // A stop is only reported; mainIndex stays put, so a later "play" restarts the
                // same item.
                case stop:
                    jsonObject = new JSONObject();
                    jsonObject.put("type","stop");
                    jsonObject.put("playIndex",mainIndex);
                    mainPlayCall.invokeAndKeepAlive(jsonObject);
                    break;
                case error:
                    jsonObject = new JSONObject();
                    jsonObject.put("type","error");
                    jsonObject.put("playIndex",mainIndex);
                    jsonObject.put("data",arg[0]);
                    if(mainPlayCall!=null) {
                        mainPlayCall.invokeAndKeepAlive(jsonObject);
                    }
                    // On error the main list skips to the next item and wraps without "allEnd". A
                    // one-item list stops instead of retrying the same file over and over.
                    if(mainList.size()==1){
                        break;
                    }
                    mainIndex++;
                    if(mainIndex==mainList.size()){
                        mainIndex=0;
                    }
                    try {
                        mainPlayerHelper.start(mainList.get(mainIndex));
                    }catch (Exception e){
                        e.printStackTrace();
                        jsonObject = new JSONObject();
                        jsonObject.put("type","error");
                        jsonObject.put("data",e.getLocalizedMessage()+mainList.get(mainIndex).url);
                        if(mainPlayCall!=null) {
                            mainPlayCall.invokeAndKeepAlive(jsonObject);
                        }
                    }

                    break;
                // Unlike the other listeners, main buffering is reported even when the
                // notification carries no arguments.
                case buffering:

                    jsonObject = new JSONObject();
                    jsonObject.put("type","buffering");
                    jsonObject.put("playIndex",mainIndex);
                    mainPlayCall.invokeAndKeepAlive(jsonObject);
                    break;
                // The helper's state picks "playing" or "pause" for the item at mainIndex.
                case playOrPause:

                    if(mainPlayerHelper.isPlaying()){
                        jsonObject = new JSONObject();
                        jsonObject.put("type","playing");
                        jsonObject.put("playIndex",mainIndex);
                        mainPlayCall.invokeAndKeepAlive(jsonObject);
                    }else{
                        jsonObject = new JSONObject();
                        jsonObject.put("type","pause");
                        jsonObject.put("playIndex",mainIndex);
                        mainPlayCall.invokeAndKeepAlive(jsonObject);
                    }

                    break;
                // "progress" pairs the main helper's position with mainIndex.
                case progress:
                    jsonObject = new JSONObject();
                    jsonObject.put("type","progress");
                    jsonObject.put("playIndex",mainIndex);
                    jsonObject.put("data",mainPlayerHelper.position());
                    mainPlayCall.invokeAndKeepAlive(jsonObject);
                    break;
            }
            // Every event sent for the main channel is also written to the log.
            if(jsonObject!=null){
                Log.e("han","播放状态"+jsonObject.toJSONString());
            }
        }
    };

}
