/*
 * Keeps a list of AccoModel tracks, saves it as a JSON array in PreferenceStore, and runs one
 * DmHttpDown per track, keyed by the hashCode of the track's file path. The singleton constructor
 * registers a listener for message 3007 and loads the saved list, so the first getInstance call
 * restores state. startDownload adds or reuses a track, resumes or creates its downloader and
 * posts message 3006. The listener then sets the track's status and drops its downloader.
 * refreshStatus, getProgress and removeTrack read or clear that same map, and getTracks shares the
 * live list with callers.
 */
package com.quavatro.core.feature;

import com.garvolio.jni.DmHttpDown;
import com.quavatro.core.parser.AccoParser;
import com.quavatro.data.model.AccoModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.ClogReporter;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.infrastructure.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDJ 下载管理
 * 下载状态的维护,下载的启动
 */
public final class TrackDownloadManager {

    private static TrackDownloadManager instance;

    public static TrackDownloadManager getInstance()
    {
        if (instance == null)
        {
            instance = new TrackDownloadManager();
        }

        return instance;
    }

    /**
     * PreferenceStore key under which saveTracks writes, and loadTracks reads, the JSON array.
     */
    private final String saveKey = "sdj_track_list_save_data";

    /**
     * Handles message 3007. For an AccoModel payload it reports arg1 to ClogReporter, sets status
     * 3 when arg1 is 0 and 4 otherwise, and removes that track's downloader. Any other payload, or
     * an exception, makes it copy every status through refreshStatus instead.
     */
    MessageCallback downloadListener = new MessageCallback()
    {
        @Override
        public void onMessage(int msgId, int arg1, int arg2, Object msgObj) {
            try {
                if (msgObj != null && msgObj instanceof AccoModel) {
                    AccoModel t = (AccoModel) msgObj;
                    ClogReporter.getInstance().reportSongDownload(t.id, arg1, "");
                    // 0 表示下载成功
                    if (arg1 == 0) {
                        t.status = 3;
                    } else {
                        t.status = 4;
                    }
                    // The key is the same path hash used by startDownload, so this drops the
                    // downloader created for this track's path.
                    downloads.remove(Integer.valueOf(t.getPath().hashCode()));
                }else {
                    
                    refreshStatus();
                }

            } catch (Exception e) {
                e.printStackTrace();
                refreshStatus();
            }

        }

    };

    /**
     * Copies each downloader's status onto its track. It does nothing when the list or the map is
     * empty and skips tracks already at status 3 or with no downloader; an exception on one track
     * is printed and the loop goes on.
     */
    public void refreshStatus()
    {
        if(tracks==null  || tracks.size()==0  || downloads == null || downloads.size() == 0) return;
        for (AccoModel t : tracks)
        {
            if(t== null) continue;
            try {
                if(t.status != 3) {
                    int hash = t.getPath().hashCode();
                    DmHttpDown dmDown = downloads.get(hash);
                    if (dmDown != null) {
                        t.status = dmDown.getStatus();
                    }
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
         
        }

    }

    /**
     * Runs once, through getInstance: creates the empty downloader map, registers downloadListener
     * for message 3007 and restores the saved list.
     */
    private TrackDownloadManager()
    {
        downloads = new HashMap<Integer, DmHttpDown>();
        MessageDispatcher.getInstance().register(3007, downloadListener, false);
        loadTracks();
    }

    /**
     * The key is getPath().hashCode(), so lookups depend only on the path, not on id or URL.
     */
    private HashMap<Integer, DmHttpDown> downloads;

    /**
     * Tracks added by startDownload are inserted at index 0.
     */
    private ArrayList<AccoModel> tracks;

    private void loadTracks()
    {
        try {
        	long startTime = System.currentTimeMillis();
			// Clearing instead of replacing keeps the same list object.
			if (tracks == null) {
				tracks = new ArrayList<AccoModel>();
			} else {
				tracks.clear();
			}
            String jastr = PreferenceStore.getInstance().getString(saveKey);
            DLOG.debug();
            // Text that is not a valid JSON array makes new JSONArray throw; the catch prints it
            // and the list stays empty.
            if (!StringUtil.isEmpty(jastr)) {
            	JSONArray jarray = new JSONArray(jastr);
            	if (jarray.length() > 0) {
        			int count = jarray.length();
        			for (int i = 0; i < count; i++) {
        				JSONObject jobj = jarray.optJSONObject(i);
        				AccoModel model = AccoParser.parseDetailed(jobj);
        				// Entries with id 0 or no audio_url are dropped; a kept entry starts at
        				// status 3 if its audio data already exists and 0 otherwise.
        				if (model.id != 0 && !StringUtil.isEmpty(model.audio_url)) {
							model.status = model.hasAudioData() ? 3 : 0;
			        		tracks.add(model);
						}
        			}
            	}
            }
            long endTime = System.currentTimeMillis();
            String sizeMsg = "SDJDownload " + "LOAD size="+tracks.size()+ " loadtime = " +(endTime-startTime);
            DLOG.debug();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only tracks whose jsonObj is non-null are saved, so a track without one is not restored by
     * loadTracks; a null list stores an empty string.
     */
    public void saveTracks()
    {
        try {
            long startTime = System.currentTimeMillis();
            String jastr = "";
            if(tracks!= null) {
                JSONArray jarray = new JSONArray();
                for(AccoModel t: tracks) {
                    String jsonMsg = "json:"+t.jsonObj;
                    DLOG.debug();
                    if(t.jsonObj!= null) {
                        jarray.put(t.jsonObj);
                    }
                }
                jastr = jarray.toString();
            }
            PreferenceStore.getInstance().putBytes(saveKey, jastr.getBytes() , false);
            // putBytes is followed by commit on the same store, and any failure in either is only
            // printed.
            PreferenceStore.getInstance().commit();
            long endTime = System.currentTimeMillis();
            String saveMsg = "SAVE " + "string.length="+ jastr.length()+ " savetime = " +(endTime-startTime);
            DLOG.debug();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Linear search returning the first track with that id, or null.
     */
    public AccoModel findTrackById(int id) {
        if(tracks!= null ) {
            for(AccoModel t: tracks) {
                if(t.id == id) {
                    return t;
                }
            }
        }
        return null;
    }
    
    /**
     * Finds the listed track with the same non-zero id and an equal, non-empty audio_url, and
     * refreshes its status from its downloader, or from whether its audio data exists when there
     * is none. With a list present and no match it returns null and adds nothing. When the list is
     * null, acco is added with status 3 and returned.
     */
    public AccoModel getOrAddTrack(AccoModel acco)
    {
        if (acco != null)
        {
            String msg = "id:" + acco.id + " "+ acco.audio_url;
            DLOG.debug();
        } else {
            
            return null;
        }
        
        if(tracks != null){
            for(AccoModel t: tracks) {
               if( t.id != 0 && t.id ==  acco.id && !StringUtil.isEmpty(acco.audio_url) && acco.audio_url.equals(t.audio_url) ) {
                   
                   DmHttpDown downLoad = downloads.get(t.getPath().hashCode());
                   if(downLoad ==null) {
                       t.status = t.hasAudioData() ? 3 : 0;
                   }else{
                       t.status = downLoad.getStatus();
                   }
                   return t;
               }
            }
            return null;
        }
        if(acco.hasAudioData()) {
            tracks = new ArrayList<AccoModel>();
        }
        acco.status = 3;
        tracks.add(acco);
        return acco;
    }
    
    /**
     * 开始/恢复下载
     */
    public int startDownload(AccoModel tAcco)
    {
        // Returns -1 for a null track, id 0 or empty audio_url; the other results are -3, 1, -2
        // and 0 as traced below.
        if (tAcco == null || tAcco.id==0 || StringUtil.isEmpty(tAcco.audio_url))
        {
            return -1;
        }

        AccoModel t = tAcco;

        DmHttpDown dmDown;
        int hash = t.getPath().hashCode();
        
        
        if (t != null)
        {
            if (tracks == null) {
                tracks = new ArrayList<AccoModel>();
           }
            // tracks is never null at this point, so getOrAddTrack either returns a match or null;
            // on null the new track goes to the front with status 3 or 0, depending on its audio
            // data.
            AccoModel existing = getOrAddTrack(t);
            if( existing != null) {
                t = existing;
            }else {
                t.status = t.hasAudioData() ? 3 : 0;
                tracks.add(0,t);
            }
        }
        
        if (downloads == null) {
            downloads = new HashMap<Integer, DmHttpDown>();
        } else {
            // An existing downloader's status decides the result: 3 drops it and returns -3; 4 or
            // 0 resumes it, posts 3006 with arg1 4 and returns 1; 2 returns -2; any other status
            // falls through and a new downloader replaces it.
            dmDown = downloads.get(hash);
            if (dmDown != null) {
                int status = dmDown.getStatus();
                if(t!=null) t.status = status;
                switch (status) {
                case 3:
                    downloads.remove(Integer.valueOf(hash));
                    
                    return -3;
                    
                    // 恢复下载
                case 4:
                case 0:
                    dmDown.resume();
                    MessageDispatcher.getInstance().post(3006, 4, 0, t);
                    return 1;
                    // 正在下载
                case 2:
                    return -2;
                default:
                    break;
                }
            }
        }
        // 开始下载
        dmDown = DmHttpDown.create(t.getDownloadUrl(), t.getPath());
        // The new downloader carries the track as data and is stored under the path hash. Its
        // first status is copied to the track, then message 3006 is posted with arg1 2 and the
        // list is saved.
        dmDown.setData(t);
        downloads.put(hash, dmDown);
 
        t.status = dmDown.getStatus();
        
        MessageDispatcher.getInstance().post(3006, 2, 0, t);
        saveTracks();
        //歌词
        if(!StringUtil.isEmpty(t.type) && !StringUtil.isEmpty(t.lyric_url)) {
            // When the track has a type and a lyric_url and no lyric file exists at its path yet,
            // a lyric download starts as well; any exception there is ignored and the method still
            // returns 0.
            String file = LyricDownloader.getInstance().getLyricPath(t.id + "", t.type);
            try {
                File f = new File(file);
                if (!f.exists()) {
                    LyricDownloader.getInstance().downloadLyric( t.id + "", t.lyric_url, t.type, null, 0);
                }
            } catch (Exception e) {
        	}
        }
        return 0;
    }

    public int getProgress(AccoModel acco)
    {
    	// Returns 0 when there is no downloader for the track's path.
    	if(downloads != null && acco != null) {
	        DmHttpDown dmDown = downloads.get(acco.getPath().hashCode());
	        if (dmDown != null) {
	            return dmDown.getProgress();
	        }
    	}
        return 0;
    }

    public boolean hasDownloads()
    {
    	return (downloads != null && downloads.size() > 0);
    }
    
    public ArrayList<AccoModel> getTracks()
    {
        // Never returns null, and the list returned is the internal one, so a caller's changes
        // alter what saveTracks writes.
        if (tracks == null) {
            tracks = new ArrayList<AccoModel>();
        }

        return tracks;
    }

    public void removeTrack(AccoModel t)
    {
        // Removes the first entry with the same non-zero id and an equal, non-empty audio_url,
        // suspends and drops its downloader, saves the list, then deletes the file at getPath();
        // the file is deleted even when no entry matched.
        if(t== null) return ;
        if (tracks != null)
        {
            for (int i = 0; i < tracks.size(); i++)
            {
                AccoModel track = tracks.get(i);
                if( track==null || track.id == 0 ) continue;
                if (track.id == t.id  
                        && !StringUtil.isEmpty(t.audio_url) && t.audio_url.equals(track.audio_url))
                {
                    tracks.remove(i);
                    break;
                }
            }
        }

        if(downloads != null && downloads.size()>0){
            DmHttpDown dmDown = downloads.remove(Integer.valueOf(t.getPath().hashCode()));
            if (dmDown != null) {
                dmDown.suspend();
            }
        }
        saveTracks();

        try
        {
            File f = new File(t.getPath());
            if (f.exists())
            {
                f.delete();
            }
        } catch (Exception e)
        {
        	e.printStackTrace();
        }
    }

}
