/*
 * Fills four text fields of the user_home_info layout from one UserModel: the user id, a zodiac
 * sign derived from the birthday, the district and the signature.
 */
package com.quavatro.ui.view.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.data.config.RT;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.util.DateUtils;
import com.quavatro.ui.widget.CustomBaseViewLinear;

// 用户信息
public class UserHomeInfoView extends CustomBaseViewLinear {

	private TextView userIdText;

	private TextView constellationText;

	private TextView locationText;

	private TextView signatureText;

	public UserHomeInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.user_home_info;
	}

	@Override
	protected void initViews() {
		// The views are looked up once here; bindUser assumes initViews has already run.
		userIdText = (TextView) this.findViewById(R.id.txt_userid);
		constellationText = (TextView) this.findViewById(R.id.txt_constellation);
		locationText = (TextView) this.findViewById(R.id.txt_location);
		signatureText = (TextView) this.findViewById(R.id.txt_signature);
	}

	public void bindUser(UserModel userModel) {
		userIdText.setText(String.valueOf(userModel.user_id));
		constellationText.setText(DateUtils.getZodiac(userModel.birthday));
		locationText.setText(userModel.district);

		String signature = userModel.description;
		// A null or empty description shows the default signature string instead.
		if (!TextUtils.isEmpty(signature)) {
			signatureText.setText(signature);
		} else {
			signatureText.setText(RT.getString(R.string.userhome_signature_default));
		}
	}

}
