/*
 * Sets a new payment password for a member card, in one of two modes chosen by the isNewBuy intent
 * extra. After a purchase, it shows the purchase layout and hides the action-bar back button.
 * Otherwise, it shows the card passed as the card extra with its number and type label. On
 * confirm, both passwords must be exactly six digits, and then the on-screen card number is posted
 * with the old and new passwords to the card service. The screen closes when the request succeeds.
 */
package com.cynetra.chetubang.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cynetra.chetubang.BaseActivity;
import com.cynetra.chetubang.R;
import com.cynetra.chetubang.ViewID;
import com.cynetra.chetubang.database.GlobalData;
import com.cynetra.chetubang.entity.Card;
import com.cynetra.chetubang.entity.User;
import com.cynetra.chetubang.network.CustomRequest;
import com.cynetra.chetubang.network.VolleyErrorHelper;
import com.cynetra.chetubang.util.JsonUtils;

import java.util.HashMap;
import java.util.regex.Pattern;

public class UpdatePayPasswordActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	@ViewID(id = R.id.password)
	private EditText password;

	@ViewID(id = R.id.new_password)
	private EditText new_password;

	@ViewID(id = R.id.buy_layout)
	private LinearLayout buy_layout;

	@ViewID(id = R.id.old_card_layout)
	private LinearLayout old_card_layout;

	@ViewID(id = R.id.confirm_btn)
	private Button confirm_btn;
	
	@ViewID(id = R.id.query_card_item)
	private Button query_card_item;
	
	@ViewID(id = R.id.card_number)
	private TextView card_number;
	
	@ViewID(id = R.id.card_type)
	private TextView card_type;


	/**
	 * Read from the intent in onCreate before initViews and init, both of which branch on it.
	 */
	private boolean isNewBuy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_pay_password);
		// Must be set before initViews runs, since the title and the back-button visibility depend
		// on it.
		isNewBuy = getIntent().getBooleanExtra("isNewBuy", false);
		initViews();
		ToggleButton toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
		toggleButton.setOnCheckedChangeListener(this);
		ToggleButton newToggleButton = (ToggleButton) findViewById(R.id.new_toggleButton);
		newToggleButton.setOnCheckedChangeListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		query_card_item.setOnClickListener(this);
		init();
	}

	@Override
	protected void init() {
		super.init();
		if (isNewBuy) {
			buy_layout.setVisibility(View.VISIBLE);
		} else {
			// The card layout appears only when the card extra is present. If this mode gets no
			// card, neither the purchase layout nor the card layout is made visible.
			if (getIntent().getSerializableExtra("card") != null) {
				Card card = (Card) getIntent().getSerializableExtra("card");
				old_card_layout.setVisibility(View.VISIBLE);
				if (card != null) {
					setOldCardInfo(card);
				}
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		if (isNewBuy) {
			initActionBarDefault("购买完成", null);

			// In purchase mode the action-bar back button is hidden; the query item and confirm
			// remain as ways to leave.
			getSupportActionBar().getCustomView().findViewById(R.id.back).setVisibility(View.GONE);
		} else {
			initActionBarDefault("设置支付密码", null);
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			if (buttonView.getId() == R.id.toggleButton) {
				password.setInputType(0x91);
			} else {
				new_password.setInputType(0x91);
			}
		} else {
			if (buttonView.getId() == R.id.toggleButton) {
				password.setInputType(0x81);
			} else {
				new_password.setInputType(0x81);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Tapping the card query item just closes this screen, the same as back.
		case R.id.query_card_item:
			finish();
			break;
		case R.id.confirm_btn:
			updateCardPayPassword();
			break;

		default:
			break;
		}
	}

	/**
	 * Card type ids "1", "4" and "5" map to the three labels. Any other id leaves card_type
	 * showing whatever text it already had.
	 */
	private void setOldCardInfo(Card card) {
		card_number.setText(card.getMember_card_id());
		if ("1".equals(card.getCard_type_id()))
			card_type.setText("普通卡");
		if ("4".equals(card.getCard_type_id()))
			card_type.setText("VIP金卡");
		if ("5".equals(card.getCard_type_id()))
			card_type.setText("VIP联盟卡");
	}

	private void updateCardPayPassword() {
		String oldPassword = password.getText().toString();
		String newPassword = new_password.getText().toString();
		if ("".equals(oldPassword.trim())) {
			showToast("请输入原密码!");
		} else if ("".equals(newPassword.trim())) {
			showToast("请输入新密码!");
		} else {
			// Length is measured on the trimmed text, but the digit pattern runs on the raw text.
			// For example, "123456 " passes the length test with 6 characters but fails the
			// pattern because of the space, so it gets the six-digit message.
			if (oldPassword.trim().length() == 6 && newPassword.trim().length() == 6) {
				// The ^ and $ anchors make find succeed only when the whole string is digits. The
				// * would also accept an empty string, but the earlier blank checks already rule
				// that out.
				Pattern pattern=Pattern.compile("^[0-9]*$");
				if (pattern.matcher(oldPassword).find() && pattern.matcher(newPassword).find()) {
					HashMap<String, Object> data = new HashMap<String, Object>();
					User user = GlobalData.getInstance().getUser();
					if (user == null) {
						// This check only requires a cached user; no user field goes into the
						// request.
						showToast("请先登录再执行该操作!");
					} else {
						// The card number is read back from the TextView that setOldCardInfo
						// fills. In purchase mode nothing in this class fills it.
						data.put("cardNum", card_number.getText().toString());
						data.put("cpwd", oldPassword);
						data.put("newCardPWD", newPassword);
						data.put("isCheck", "1");

						// Unlike the other account screens, this uses the two-argument getParams
						// with the value 3005 and sends to a separate card service.
						String requestBody = JsonUtils.getParams(data, 3005);
						String url = "http://203.0.113.1:7005/card/" + "service";
						CustomRequest request = new CustomRequest(url,
								requestBody, new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								stopProgressDialog();
								showToast("修改成功!");
								finish();
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								stopProgressDialog();
								showToast(VolleyErrorHelper.getMessage(error));
							}
						});
						executeRequest(request);
						startProgressDialog("提交中...");
					}
				} else {
					showToast("密码必须是六位数的数字!");
				}
			}else{
				showToast("请输入六位数的密码!");
			}
			
		}
	}
}
