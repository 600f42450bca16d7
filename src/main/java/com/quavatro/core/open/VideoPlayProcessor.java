package com.quavatro.core.open;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quavatro.data.config.RT;

/*
 * 视频播放器 
 */
public final class VideoPlayProcessor implements IntentProcessor {
	@Override
	public void process(Context context, Intent intent) {
			// Runs only when RT.application is set, videoUrl is non-empty and action is play.
			if(RT.application!=null){
				String videoUrl=intent.getStringExtra("videoUrl");
					if(videoUrl!=null && !"".equals(videoUrl)){
					String action=intent.getStringExtra("action");
						Uri videoUri=Uri.parse(videoUrl);
							if("play".equals(action)){
							Intent player=new Intent(Intent.ACTION_VIEW);
							// NEW_TASK is required to start an activity from the application
							// context.
							player.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							player.setDataAndType(videoUri, "video/*");	
				        	RT.application.startActivity(player);	
						}
				}
			}
	}
}
