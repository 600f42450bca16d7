package com.quavatro.ui.view.login;

import android.content.Context;
import android.content.res.AssetManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.quavatro.R;
import com.quavatro.core.common.CommonUtil;
import com.quavatro.data.config.RT;
import com.quavatro.data.constant.ResultCode;
import com.quavatro.infrastructure.log.DLOG;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.CountryInfoParser;
import com.quavatro.infrastructure.util.PlistParser;
import com.quavatro.infrastructure.util.PreferenceStore;
import com.quavatro.ui.dialog.ChooseCountryDialog;
import com.quavatro.ui.dialog.model.CountryInfo;
import com.quavatro.ui.widget.CustomBaseViewLinear;
import com.quavatro.ui.widget.DMEditText;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Phone number entry with a country code prefix. The code comes from the user's choice, the saved
 * preference, or a network location fix, in that order of priority. Once the user or a saved code
 * has set it, location no longer changes it.
 */
public abstract class PhonenumInputBaseView extends CustomBaseViewLinear implements View.OnClickListener, AMapLocationListener, ChooseCountryDialog.OnCountrySelectedListener {
	
	protected TextView areaCodeText; // 国家区号
	protected View countryButton; // 选择国家区号
	protected TextView countryNameText;// 国家名称
	protected DMEditText phoneEdit; // 手机号输入框
	protected TextView errorText; // 错误显示框，如果有错误的话显示
	protected boolean areaCodeSetByUser = false;

	public PhonenumInputBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PhonenumInputBaseView(Context context) {
		super(context);
	}
	
	@Override
	protected void initViews() {
		this.areaCodeText = (TextView) findViewById(R.id.txt_areacode);
		
		this.countryButton = (View) this.findViewById(R.id.btn_country);
		this.countryButton.setOnClickListener(this);
		this.countryNameText=(TextView) findViewById(R.id.txt_country);
		
		// This key must match the one written in applyCountry, spelling included, or the saved
		// code is never found again.
		String areaCode=PreferenceStore.getInstance().getString("reigster_phonenum_area_code","");
		String countryName="";
		DLOG.debug();
		InputStream in;
		// With no saved code, the default from resources is used with its "+" stripped, because
		// setAreaCode adds it back. areaCodeSetByUser stays false, so the location lookup below
		// may replace it.
		if(TextUtils.isEmpty(areaCode)){
			areaCode=RT.getString(R.string.login_default_areacode).replace("+","");
			setAreaCode(areaCode);
		}else{
			setAreaCode(areaCode);
			int curLanguage=this.getResources().getInteger(R.integer.current_language);
			AssetManager assetManager=getContext().getAssets();
			in=null;
			try {
				String fileName = "areacode_cn.xml";
				// Language 2 reads the English table. Language 1 and any other value use the
				// Chinese table.
				switch (curLanguage) {
				case 1:
					fileName = "areacode_cn.xml";
					DLOG.debug();
					break;
				case 2:
					fileName = "areacode_en.xml";
					DLOG.debug();
					break;

				default:
					break;
				}
				in=assetManager.open(fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// If opening the asset failed, in is still null when passed here.
			countryName=PlistParser.findKeyByValue(in, areaCode);
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(TextUtils.isEmpty(countryName)){
				countryName=RT.getString(R.string.login_default_country);
			}
			countryNameText.setText(countryName);
			// A saved code counts as the user's choice, so later location fixes leave it alone.
			areaCodeSetByUser=true;
			DLOG.debug();
			
		}
		this.errorText = (TextView) this.findViewById(R.id.txt_errmsg);
		this.phoneEdit = (DMEditText) this.findViewById(R.id.mobileno);
		this.phoneEdit.enableClear();
		
		// Posting, even with no delay, runs the keyboard request after this initialisation pass
		// has finished.
		this.postDelayed(new Runnable() {
			@Override
			public void run() {
				CommonUtil.showKeyboard(getContext(), phoneEdit);
			}
		}, 0);
		// getAreaCode returns the displayed text, "+" included (for example "+86"). That is the
		// value the length lookup receives.
		this.phoneEdit.setMaxLength(AppHelper.getPhoneNumberMinLength(this.getAreaCode()));
		
		DLOG.debug();
		if (!areaCodeSetByUser) {
			// locationManager is only created on this path. onDetachedFromWindow checks it for
			// null for that reason.
			locationManager = LocationManagerProxy.getInstance(this.getContext());
			locationManager.setGpsEnable(false);
			// This asks for network ("lbs") fixes every 60 000 ms with a 15 m minimum distance,
			// then cancels that request at once.
			locationManager.requestLocationData("lbs", 60 * 1000, 15, this);
			locationManager.removeUpdates(this);
			// 以带随机偏移的间隔重新请求定位
			random = new Random();
			// The interval becomes 60 000 ms plus 0 to 999 ms. For example, 437 gives 60 437 ms.
			int randomNumbers = random.nextInt(1000);
			locationManager.requestLocationData("lbs", 60 * 1000 + randomNumbers, 15, this);
			locationManager.setGpsEnable(false);
		}
	}
	
	protected abstract void checkPhoneNumber(String phoneNumber);
	
	/**
	 * 处理错误提示
	 * @return true 表示错误码为0，不需要做错误提示
	 */
	protected final boolean checkResult(ResultCode code) {
		boolean success = false;
		// 检查手机号的合法性
		switch (code.resultCode) {
		case 0:
			success = true;
			this.showError("");
			break;
		case 1:
			success = false;
			// Clearing the click listener stops an earlier error message from staying clickable.
			this.errorText.setOnClickListener(null);
			this.showError(RT.getString(R.string.login_empty_phonenum));
			break;
		case 2:
			success = false;
			// Code 2 shows the validator's own message and moves focus back to the phone field.
			this.phoneEdit.requestFocus();
			this.errorText.setOnClickListener(null);
			this.showError(code.resultMessage);
			break;
		}
		return success;
	}
	
	protected final void showError(String error) {
		// Only the exact phone-name-null string gets the warning colour. All others, including "",
		// get red, and "" clears the text.
		if (!TextUtils.isEmpty(error) && error.equals(RT.getString(R.string.login_phone_name_null))) {
			this.errorText.setTextColor(this.getResources().getColor(R.color.global_warn));
		} else {
			this.errorText.setTextColor(this.getResources().getColor(R.color.global_dmred));
		}
		this.errorText.setText(error);
	}
	
	/**
	 * Codes are stored without "+" (for example "86"), and "+" is added only for display ("+86").
	 */
	private void setAreaCode(String areaCode) {
		this.areaCodeText.setText("+" + areaCode);

	}
	
	/**
	 * 获取刚输入的手机号
	 */
	public final String getPhoneNumber() {
		return this.phoneEdit.getText().toString().trim();
	}
	
	/**
	 * 获取手机号的区号
	 */
	public final String getAreaCode() {
		return this.areaCodeText.getText().toString().trim();
	}
	
	@Override
	public final void onCountrySelected(CountryInfo info) {
		// A null selection is ignored. The flag is set before applying so later location fixes
		// cannot overwrite the user's choice.
		if (info != null) {
			this.areaCodeSetByUser = true;
			applyCountry(info,true);
		}
	}
	
	private void applyCountry(CountryInfo info,boolean needCheckPhoneNumber){
		DLOG.debug();
		if(info!=null){
			this.setAreaCode(info.codeName);
			this.countryNameText.setText(info.name);
			// The length limit is recomputed from the new displayed code.
			this.phoneEdit.setMaxLength(AppHelper.getPhoneNumberMinLength(this.getAreaCode()));
			if(needCheckPhoneNumber){
				checkPhoneNumber(this.getPhoneNumber());
			}
			//save the code&country
			PreferenceStore.getInstance().putString("reigster_phonenum_area_code",info.codeName);
			PreferenceStore.getInstance().commit();
			PreferenceStore.getInstance().putString("reigster_phonenum_countryname",info.name);
			PreferenceStore.getInstance().commit();
		}
		
	}
	
	private Random random = null;
	private LocationManagerProxy locationManager;
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		
	}
	
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (!areaCodeSetByUser) {
			// Fixes are used only when the error code is 0. A null location is logged as "null".
			if (location != null && location.getAMapException().getErrorCode() == 0) {
				if (!TextUtils.isEmpty(location.getCountry())) {
					String provice = location.getProvince();
					// A missing province becomes "", so the contains checks below cannot throw.
					if (TextUtils.isEmpty(provice)) {
						provice = "";
					}
					String country = location.getCountry().trim();
					
					int curLanguage=this.getResources().getInteger(R.integer.current_language);
					DLOG.debug();
					// The regions are tested in a fixed order. A province matching none of them
					// falls back to code 86.
					if ("\u4e2d\u570b".equals(country)) { // 若为“中國”，需要进一步判断是否在台灣、香港、澳門地区
						CountryInfo countryInfo = new CountryInfo();
						countryInfo.name="\u4e2d\u570b";
						if(curLanguage==2){
							countryInfo.name="China";
						}
						if (provice.contains("\u81fa\u7063")) { // 台灣
							countryInfo.name="\u81fa\u7063";
							if(curLanguage==2){
								countryInfo.name="Taiwan";
							}
							countryInfo.codeName = "+886".replace("+", "");
							
						} else if (provice.contains("\u9999\u6e2f")) { // 香港
							countryInfo.name="\u9999\u6e2f";
							if(curLanguage==2){
								countryInfo.name="Hong Kong";
							}
							countryInfo.codeName = "+852".replace("+", "");
						} else if (provice.contains("\u6fb3\u9580")) { // 澳門
							countryInfo.name="\u6fb3\u9580";
							if(curLanguage==2){
								countryInfo.name="Macao";
							}
							countryInfo.codeName = "+853".replace("+", "");
						} else {
							countryInfo.name="\u4e2d\u570b";
							if(curLanguage==2){
								countryInfo.name="China";
							}
							countryInfo.codeName = "+86".replace("+", "");
						}
						// Location-derived countries pass false: the phone number is not
						// rechecked, and areaCodeSetByUser stays false, so a later fix can still
						// change the code.
						applyCountry(countryInfo,false);
					}else if("\u4e2d\u56fd".equals(country)){
						CountryInfo countryInfo = new CountryInfo();
						countryInfo.name="\u4e2d\u56fd";
						if(curLanguage==2){
							countryInfo.name="China";
						}
						countryInfo.codeName = "+86".replace("+", "");
						applyCountry(countryInfo,false);
					}
					else {
						AssetManager assetManager=getContext().getAssets();
						InputStream in;
						try {
							in = assetManager.open("areacode_en.xml");
							// Other countries are matched by name in the English table. No match
							// leaves the current code unchanged.
							CountryInfo countryInfo;
							try {
								countryInfo = CountryInfoParser.findByCountryName(country, in);
							} finally {
								in.close();
							}
							if (countryInfo != null) {
								applyCountry(countryInfo, false);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					
					}
					
					
					
				}
			} else {
				String locationError = "Location ERR:" + (location != null ? location.getAMapException().getErrorCode() : "null");
				DLOG.warn();
			}
			
		}
		
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
}
