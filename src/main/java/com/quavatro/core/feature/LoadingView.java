/*
 * Inflates a loading/empty-state layout into a parent view and switches it between a progress
 * indicator, hidden, and numbered empty or error states that show an icon, a message and a
 * tap-to-retry action. showState picks the icon and text from the state code and installs the tap
 * handlers. showDefaultState and showStateWithNetworkCheck choose the state from the current
 * network condition before calling it. The constructors run initViews first because every show and
 * hide method dereferences the view fields it fills.
 */
package com.quavatro.core.feature;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.config.RT;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.connection.ConnectionManager;
import com.quavatro.infrastructure.util.connection.Network;
import com.quavatro.infrastructure.util.connection.NetworkCallback;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;

public final class LoadingView {
	/**
	 * Implemented by the owner to reload its content when the user taps a shown state.
	 */
	public interface BalanceListener {		
		void onRetry();	
	}
	private BalanceListener listener;
	private View loadingLayout;
	private TextView loadingText;
	private View noContentLayout;
	private ImageView noContentIcon;
	private Button netButton;
	private Button opButton;
	private TextView noContentText;
	private View progressView;
	private Context context;
	
	public LoadingView(Context context, ViewGroup parent, BalanceListener listener) {
		this.context = context;
		this.listener = listener;
		initViews(parent);	
	}
	
	public LoadingView(Context context, ViewGroup parent, BalanceListener listener, int topMargin) {
		this.context = context;
		this.listener = listener;
		initViews(parent);
		// The cast requires the inflated loading_rllay to have FrameLayout parameters; setMargins
		// takes pixel values.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.loadingLayout.getLayoutParams();
		layoutParams.setMargins(0, topMargin, 0, 0);
		this.loadingLayout.setLayoutParams(layoutParams);
	}
	
	private void initViews(ViewGroup parent) {
		// With attachToRoot true, inflate returns the parent itself, so the lookups below search
		// the whole parent tree rather than only the inflated layout.
		View view = LayoutInflater.from(this.context).inflate(R.layout.loading, parent, true);
		this.loadingLayout = view.findViewById(R.id.loading_rllay);
		this.progressView = view.findViewById(R.id.ld);
		this.loadingText = (TextView) this.loadingLayout.findViewById(R.id.loadingTV);
		
		this.noContentLayout = view.findViewById(R.id.noContent);
		this.noContentIcon = (ImageView) view.findViewById(R.id.noContentIV);
		this.noContentText = (TextView) view.findViewById(R.id.noContentTV);
		this.netButton = (Button) view.findViewById(R.id.netButton);
		this.opButton = (Button) view.findViewById(R.id.opButton);
	}
	
	/**
	 * The value goes to setBackgroundColor, so callers must pass a color int.
	 */
	public void setLoadingBackground(int resid){
		loadingLayout.setBackgroundColor(resid);
	}
	
	/**
	 * Receives the delayed message posted by an offline retry tap; whatever the message holds, it
	 * redraws the network-dependent default state.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler  = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			showDefaultState();
		}
	};
	
	/**
	 * A working network gives state 3 with the no-content text; any other network mode gives state
	 * 1 with the no-network text.
	 */
	public void showDefaultState(){
		
		String nodata = RT.getString(R.string.response_no_content);
		String nowifi = RT.getString(R.string.network_no_avaliable);
		String wifi = RT.getString(R.string.layout_network_wifi);
		if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK){
			showState(3, nodata);
		}
		else{
			showState(1, nowifi);
		}
	}
	
	/**
	 * Shows the empty panel and hides the progress indicator, then chooses the icon by state.
	 * State 1 replaces content with the no-network text and state 5 clears it; the other states
	 * show content as passed. An unlisted state falls back to default_nodate, the same as 3;
	 * showState(7, "x") shows default_fans with "x".
	 */
	public void showState(final int state, String content) {
		this.loadingLayout.setVisibility(View.VISIBLE);
		this.noContentLayout.setVisibility(View.VISIBLE);
		this.progressView.setVisibility(View.GONE);
		ImageRequest req = new ImageRequest("",
				2, 3);
		switch (state) {
		case 1:
			req.setDefaultImageRes(R.drawable.default_network);
			content = RT.getString(R.string.network_no_avaliable);
			break;
		case 3:
			req.setDefaultImageRes(R.drawable.default_nodate); 
			break;
		case 4:
			req.setDefaultImageRes(R.drawable.default_network);
			break;
		case 5:
			req.setDefaultImageRes(R.drawable.default_fans);
			content = "";
			break;
		case 7:
		case 8:
			req.setDefaultImageRes(R.drawable.default_fans);
			break;
		case 9:
			req.setDefaultImageRes(R.drawable.default_mes);
			break;
		case 10:
			req.setDefaultImageRes(R.drawable.default_search);
			break;
		case 11:
			req.setDefaultImageRes(R.drawable.default_fansadd);
			break;	
		case 12:
			req.setDefaultImageRes(R.drawable.default_music); 
			break;	
		case 15:
			req.setDefaultImageRes(R.drawable.default_fans);
			break;
		default:
			req.setDefaultImageRes(R.drawable.default_nodate); 
			break;
		}
		ImageHelper.display(req, noContentIcon);
		noContentText.setText(content);
		// Each call installs a new listener over the old one, so the tap follows the state most
		// recently shown.
		this.loadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DLOG.log();
				// For states 1 and 4, a tap while still offline does not call onRetry; it
				// schedules showDefaultState 500 ms later, which draws state 1 again if the
				// network is still down.
				if (state == 1 || state == 4){
					if (Network.getNetworkMode() == Network.NetworkMode.NET_WORK_OK) {//网络恢复
						listener.onRetry();
					}else {//断网
						Message msg = handler.obtainMessage(0, LoadingView.this);
						handler.sendMessageDelayed(msg, 500);
					}
						
				}else{
					DLOG.log();
					listener.onRetry();
				}
				
			}
		});
		// Only state 5 shows the op button, labelled for login; every other state hides it, so a
		// button shown by an earlier state 5 does not linger.
		if (state == 5){
			opButton.setVisibility(View.VISIBLE);
			opButton.setText(RT.getString(R.string.login_login));
			opButton.setOnClickListener(new View.OnClickListener() {
				// Kept per listener and starting at 0, so the first click always passes the
				// one-second check.
				private long lastClickTime = 0L;
				@Override
				public void onClick(View v) {

					try {
						long curClickTime = System.currentTimeMillis();
						// ignore repeated clicks within one second
						if (curClickTime - lastClickTime > 1000) {
							lastClickTime = curClickTime;
							Navigator.openLogin(context);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		else
			opButton.setVisibility(View.GONE);
	}
	
	
	/**
	 * The progress indicator and the empty panel share loadingLayout; showing one hides the other,
	 * while hideLoading hides both at once.
	 */
	public void showLoading() {
		this.loadingLayout.setVisibility(View.VISIBLE);
		this.progressView.setVisibility(View.VISIBLE);
		this.noContentLayout.setVisibility(View.GONE);
	}
	
	public void hideLoading() {
		this.loadingLayout.setVisibility(View.GONE);
	}

	public void showNoContentRefresh(){
		String content = RT.getString(R.string.response_no_content_refresh);
		// Shows state 3 with the refresh message only if the network check below lets it through.
		showStateWithNetworkCheck(3, content);
	}
	
	public void showStateWithNetworkCheck(final int state,
			final String content) {
		// showState runs only when handleRequest returns true. Otherwise the callbacks can draw
		// state 1 with one of two messages, and onNetworkUsable draws nothing.
		if (ConnectionManager.getInstance().handleRequest(
				21,
				new NetworkCallback() {

					@Override
					public void onNoNetwork() {
						showState(1,
								RT.getString(R.string.network_no_avaliable));

					}

					@Override
					public void onBlocked() {
						showState(1,
								RT.getString(R.string.network_no_avaliable_fresh));

					}

					@Override
					public void onNetworkUsable() {
					}
				})) {
			showState(state, content);
		}
	}
}
