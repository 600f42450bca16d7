package com.quavatro.ui.view.chat.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.R;
import com.quavatro.core.nav.BaseActivity;
import com.quavatro.core.nav.Navigator;
import com.quavatro.data.model.message.PeerModel;
import com.quavatro.data.model.user.ContactModel;
import com.quavatro.data.model.user.UserModel;
import com.quavatro.infrastructure.util.AppHelper;
import com.quavatro.infrastructure.util.image.ImageHelper;
import com.quavatro.infrastructure.util.image2.ImageRequest;
import com.quavatro.ui.cell.CellBindable;
import com.quavatro.ui.widget.CustomBaseViewLinear;
import com.quavatro.ui.widget.SafeImageView;
import com.quavatro.ui.widget.UserLevelView;

public class ContactListCell extends CustomBaseViewLinear implements View.OnClickListener, CellBindable {

	protected ImageView userTypeIcon;

	private TextView alphabetText;
	private SafeImageView portraitView;
	private TextView nameText;
	private UserLevelView levelView;

	private UserModel user;

	public ContactListCell(Context context) {
		super(context);
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.cell_contact_list;
	}

	@Override
	protected final void initViews() {
		alphabetText = (TextView) findViewById(R.id.txt_alphabet);
		portraitView = (SafeImageView) findViewById(R.id.left_user_portrait);
		nameText = (TextView) findViewById(R.id.txt_username);
		levelView = (UserLevelView) findViewById(R.id.sing_level);
		userTypeIcon = (ImageView) findViewById(R.id.img_user_type);
		setOnClickListener(this);
	}

	@Override
	public final void bind(Object object, int position) {
		ContactModel model = (ContactModel) object;

		if (model != null && model.user != null) {
			user = model.user;

			alphabetText.setVisibility(model.showHead ? View.VISIBLE : View.GONE);
			alphabetText.setText(model.alphabet);

			String username = AppHelper.getNickNameOrDefault(user.nick_name,user.user_id);
			nameText.setText(username);
			AppHelper.setTextColorByVip(mContext, nameText, user.viplevel,R.color.global_title_font);
			levelView.setExpLevel(user.explevel);
			levelView.setWealthLevel(user.wealthlevel, user.gender);
			levelView.setVipLevel(user.viplevel);
			ImageRequest request = new ImageRequest(user.portrait, 1, 1, true);
			request.setDefaultImageRes(R.drawable.default_head_b);
			ImageHelper.display(request, portraitView);

			AppHelper.setVipIcon(userTypeIcon, user.user_type);
		}
	}

	@Override
	public void onClick(View v) {
		PeerModel peer = new PeerModel();
		peer.user = user;
		Navigator.openChat((BaseActivity) getContext(), peer);
	}
}
