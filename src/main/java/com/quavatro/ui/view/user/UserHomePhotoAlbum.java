/*
 * Shows up to three thumbnails of a user's photo album, with an add-photo image in each empty
 * slot. setUserId starts a fetch through UserPhotoLogic, and the reply replaces the photos list
 * and redraws it. Message 1021 appends a locally added photo marked with id "-1", and message 1024
 * triggers a refetch. Each redraw bumps loadGeneration, and each slot loads its image 1000 ms
 * later only if no newer redraw has happened. initViews and setUserId also log a base64 SHA digest
 * of each signing certificate of the package.
 */
package com.quavatro.ui.view.user;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.quavatro.R;
import com.quavatro.core.http.ParsedCallback;
import com.quavatro.core.logic.relation.UserPhotoLogic;
import com.quavatro.core.user.UserPhotoListParser;
import com.quavatro.data.model.user.UserPhotoListModel;
import com.quavatro.data.model.user.UserPhotoModel;
import com.quavatro.infrastructure.event.MessageCallback;
import com.quavatro.infrastructure.event.MessageDispatcher;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.widget.CustomBaseViewRelative;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

// 用户相册展示模块
public class UserHomePhotoAlbum extends CustomBaseViewRelative {

	private ImageView photoView1;
	private ImageView photoView2;
	private ImageView photoView3;

	/**
	 * Set to null by clearPhotos; photoAddListener ignores additions until a fetch creates a new
	 * list.
	 */
	private ArrayList<UserPhotoModel> photos = null;
	//用户ID
	private int userId = 0;
	// Bumped on each refreshPhotos so that loads posted earlier are skipped.
	private int loadGeneration = 0;

	public UserHomePhotoAlbum(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.user_home_photoalbum;
	}

	@Override
	protected void initViews() {
		photoView1 = (ImageView) this.findViewById(R.id.img1);
		photoView1.setImageResource(R.drawable.home_addpic);

		photoView2 = (ImageView) this.findViewById(R.id.img2);
		photoView2.setImageResource(R.drawable.home_addpic);

		photoView3 = (ImageView) this.findViewById(R.id.img3);
		photoView3.setImageResource(R.drawable.home_addpic);

		photos = new ArrayList<UserPhotoModel>();

		// 获取签名,获得KeyHash   
		try {
			// The package is looked up by name. Both checked exceptions are swallowed, so setup
			// goes on either way.
			PackageInfo info = this.getContext().getPackageManager().getPackageInfo("com.quavatro", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());

				String keyStr = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				DLOG.log();
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}

	}

	public void registerListeners() {
		MessageDispatcher.getInstance().register(1021, photoAddListener);
		MessageDispatcher.getInstance().register(1024, photoDeleteListener);
	}

	public void unregisterListeners() {
		MessageDispatcher.getInstance().unregister(1021, photoAddListener);
		MessageDispatcher.getInstance().unregister(1024, photoDeleteListener);
	}

	// 含有空位时重新获取相册
	public void reloadIfPlaceholderSlot() {
		boolean hasHolder = false;

		if (photos != null) {

			for (int i = 0; i < photos.size(); i++) {
				// Id "-1" marks entries added by photoAddListener. A fetch replaces the whole
				// list, which drops them. Every entry needs a non-null id here.
				if (photos.get(i).id.equals("-1")) {
					hasHolder = true;
					break;
				}
			}
		}

		if (hasHolder) {
			// The fetch uses the stored userId, whatever it currently is.
			UserPhotoLogic.getUserPhoto(userId, photoListListener);
		}
	}

	public void setUserId(int uid) {
		this.userId = uid;

		// With uid 0 the id is stored but nothing is fetched.
		if (0 != uid) {
			try {
				PackageInfo info = this.getContext().getPackageManager().getPackageInfo("com.quavatro", PackageManager.GET_SIGNATURES);
				for (Signature signature : info.signatures) {
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());

					String keyStr = Base64.encodeToString(md.digest(), Base64.DEFAULT);
					DLOG.log();
				}
			} catch (PackageManager.NameNotFoundException e) {
			} catch (NoSuchAlgorithmException e) {
			}

			UserPhotoLogic.getUserPhoto(uid, photoListListener);
		}
	}

	/**
	 * 刷新照片
	 */
	private void refreshPhotos() {
		// Bumped first so delayed loads from earlier redraws see a different value and skip.
		// Example: a redraw sets 1, another within 1000 ms sets 2, and the first redraw's
		// runnables compare 1 with 2 and return.
		loadGeneration++;
		photoView1.setImageResource(R.drawable.home_addpic);
		photoView2.setImageResource(R.drawable.home_addpic);
		photoView3.setImageResource(R.drawable.home_addpic);
		if (photos == null || photos.size() == 0) {
			return;
		}

		// The list can hold four entries after additions, but only the first three are shown.
		if (photos.size() > 0) {
			UserPhotoModel up = photos.get(0);
			setImage(photoView1, up);
		}

		if (photos.size() >= 2) {
			UserPhotoModel up = photos.get(1);
			setImage(photoView2, up);
		}

		if (photos.size() >= 3) {
			UserPhotoModel up = photos.get(2);
			setImage(photoView3, up);
		}
	}

	public void clearPhotos() {
		// Leaves three placeholder slots.
		photos = null;

		this.refreshPhotos();
	}

	/**
	 * 设置图片
	 *
	 * @param imageView
	 * @param up
	 */
	private void setImage(ImageView imageView, final UserPhotoModel up) {
		String log = "setImage:imgview:" + imageView + "up:" + up + "up.url:" + up.url + "up.id:" + up.id;
		DLOG.log();
		// A null view or model leaves that slot on its placeholder image.
		if (imageView == null || up == null) {
			return;
		}

		String urlLog = "setImage:up.url:" + up.url;
		DLOG.log();
		final ImageView img = imageView;
		imageView.setVisibility(View.VISIBLE);

		// The image loads 1000 ms later; a later refreshPhotos makes a load already posted
		// do nothing.
		final int generation = loadGeneration;
		this.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (generation != loadGeneration) {
					return;
				}
				ImageRequest ir= new ImageRequest(up.url,12,2);
				ir.setDefaultImageRes(R.drawable.home_addpic);
				com.quavatro.infrastructure.util.image.ImageHelper.display(ir, img);
			}
		}, 1000);
	}

	//-- Inner Class

	private ParsedCallback<UserPhotoListModel> photoListListener = new ParsedCallback<UserPhotoListModel>(new UserPhotoListParser()) {

		@Override
		public void onSuccess(UserPhotoListModel listModel, int stamp) {
			DLOG.log();
			// A null reply keeps the current list and display.
			if (listModel == null) {
				return;
			}

			// A new list drops the "-1" local entries. A null photo field gives an empty album.
			photos = new ArrayList<UserPhotoModel>();

			if (listModel.photo != null) {
				photos.addAll(listModel.photo);
			}

			UserHomePhotoAlbum.this.refreshPhotos();
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onError(int errCode, String errMsg, int stamp) {
			DLOG.log();
			// Only error code -1 retries, after 1000 ms, using the userId current at that moment.
			// Each further -1 error schedules another attempt.
			if (-1 == errCode) { // 重试
				UserHomePhotoAlbum.this.postDelayed(new Runnable() {

					@Override
					public void run() {
						UserPhotoLogic.getUserPhoto(UserHomePhotoAlbum.this.userId, photoListListener);
					}
				}, 1000);
			}
		}

	};

	// 相片添加监听
	private MessageCallback photoAddListener = new MessageCallback() {

		@Override
		public void onMessage(int messageId, int arg1, int arg2, Object dataObj) {
			// dataObj must be the photo URL String.
			final String url = (String) dataObj;
			// Ignored when the list was cleared or already holds four entries.
			if (photos == null || photos.size() >= 4) {
				return;
			}

			UserPhotoModel newPhotoModel = new UserPhotoModel();

			newPhotoModel.id = "-1";
			newPhotoModel.url = url;
			photos.add(newPhotoModel);

			UserHomePhotoAlbum.this.refreshPhotos();
		}

	};

	// 删除相片的监听
	private MessageCallback photoDeleteListener = new MessageCallback() {

		@Override
		public void onMessage(int messageId, int arg1, int arg2, Object dataObj) {
			DLOG.log();
			String uidLog = "detelePhotoListener:mUId:" + UserHomePhotoAlbum.this.userId;
			DLOG.log();
			// Without a user id nothing is refetched, and the list keeps the deleted photo.
			if (UserHomePhotoAlbum.this.userId != 0) {

				UserPhotoLogic.getUserPhoto(UserHomePhotoAlbum.this.userId, photoListListener); // 重新获取相册
			}

		}

	};

	//--Inner Class

}
