/*
 * Static helpers that build, configure and show the app's dialogs and share screens. Each call
 * creates or obtains a dialog, sets its texts and listener, then shows it at once. The tip helpers
 * choose between the two-button TipDialog and the one-button TipDialogOneButton. showWeixinTip
 * reuses showTipDialog with a listener that opens a web page on confirm.
 */
package com.quavatro.infrastructure.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quavatro.R;
import com.quavatro.data.config.RT;
import com.quavatro.ui.activity.ShareActivity;
import com.quavatro.ui.dialog.InputDialog;
import com.quavatro.ui.dialog.TipDialog;
import com.quavatro.ui.dialog.TipDialogOneButton;
import com.quavatro.ui.dialog.crop.CropUriDataDialog;
import com.quavatro.ui.dialog.share.ShareEditDialog;
import com.quavatro.wxapi.ShareContent;

import java.io.File;
import java.io.Serializable;

public final class DialogHelper
{
	public static void showWeixinTip(final Context context, String content)
	{
		// The title comes from a string resource; both buttons dismiss the dialog, and confirm
		// first starts a view intent for the fixed web page.
		showTipDialog(context, RT.getString(R.string.tip), content, new TipDialog.OnTipActionListener()
		{
			@Override
			public void onConfirm(TipDialog dialog)
			{
				Uri uri = Uri.parse("http://weixin.qq.com");
				
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				
				context.startActivity(intent);
				
				dialog.dismiss();
			}
			
			@Override
			public void onCancel(TipDialog dialog)
			{
				dialog.dismiss();
			}
		});
	}
	
	public static void showCropDialog(Context context, File file, int state)
	{
		CropUriDataDialog dialog = new CropUriDataDialog(context);
		
		dialog.setState(state);
		
		// The file is passed as a file-scheme Uri built from its path, and state is handed to the
		// dialog unchanged.
		dialog.showImage(Uri.fromFile(file));
		
		dialog.show();
	}

	public static void showInputDialog(Context context, String titleText, int maxLength, String content, String tipText,int minLines, InputDialog.InputListener inputListener)
	{
		InputDialog inputDialog = new InputDialog(context);
		
		inputDialog.setTitleText(titleText);
		
		inputDialog.setMaxLength(maxLength);
		
		// A minLines of 1 or less leaves the dialog's own default line count in place.
		if (minLines > 1)
		{
			inputDialog.setMinLines(minLines);
		}
		
		inputDialog.setContent(content);
		
		inputDialog.setTipText(tipText);
		
		inputDialog.setListener(inputListener);
		
		inputDialog.show();
	}

	public static void showOneButtonTip(Context context, String content)
	{
		TipDialogOneButton tipDialogOneButton = new TipDialogOneButton(context);
		
		tipDialogOneButton.setContent(content);
		
		tipDialogOneButton.show();
	}
	
	public static void showOneButtonTipWithListener(Context context, String content, TipDialogOneButton.OnConfirmListener listener)
	{
		TipDialogOneButton tipDialogOneButton = new TipDialogOneButton(context);
		
		tipDialogOneButton.setContent(content);
		
		tipDialogOneButton.setListener(listener);
		
		tipDialogOneButton.show();
	}
	
	/**
	 * Adds a title and custom confirm text to the one-button dialog; the listener receives the
	 * confirm event.
	 */
	public static void showTitledTip(Context context, String title, String content, String confirmText, TipDialogOneButton.OnConfirmListener listener)
	{
		TipDialogOneButton tipDialogOneButton = new TipDialogOneButton(context);
		
		tipDialogOneButton.setTitle(title);
		
		tipDialogOneButton.setContent(content);
		
		tipDialogOneButton.setConfirmText(confirmText);
		
		tipDialogOneButton.setListener(listener);
		
		tipDialogOneButton.show();
	}

	public static void showTipDialog(Context context, String title, String content, TipDialog.OnTipActionListener listener)
	{
		TipDialog dialog = new TipDialog(context);
		
		dialog.setTitle(title);
		
		dialog.setContent(content);
		
		dialog.setListener(listener);
		
		dialog.show();
	}

	public static void shareRoadIds(Activity context, String roadIds)
	{
		Intent shareIntent = new Intent(context, ShareActivity.class);
		
		// The cast selects the Serializable overload of putExtra, because a bare null would match
		// several overloads; the extra is stored as null.
		shareIntent.putExtra("data_extras", (Serializable)null);
		
		// Share type 5 and the road_ids string are the only payload this helper gives
		// ShareActivity.
		shareIntent.putExtra("share_type", 5);
		
		shareIntent.putExtra("road_ids", roadIds);
		
		context.startActivity(shareIntent);
	}
	
	public static void showShareEditDialog(Activity activity,ShareContent info,int type){
		// The dialog comes from getInstance rather than a constructor, and is filled with the
		// content and type before it is shown.
		ShareEditDialog dialog = ShareEditDialog.getInstance(activity);
		
		dialog.setShareInfo(info,type);
		
		dialog.show();
	}
}
