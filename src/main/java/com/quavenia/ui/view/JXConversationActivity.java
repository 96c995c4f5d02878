/*
 * Screen that lists customer-service conversations. onCreate registers for message events, picks a
 * username from saved preferences, and opens that user's store to load conversations. It then
 * builds a filtered, de-duplicated list behind the adapter. Message events, conversation-change
 * callbacks and returns from the chat screen all rebuild that same list in place on the UI thread.
 * onDestroy removes the listeners, and onResume/onStop toggle the conversation-page flag.
 */
package com.quavenia.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavenia.im.callback.JXEventListner;
import com.quavenia.im.chat.common.entity.JXTraderConfig;
import com.quavenia.im.chat.common.message.JXConversation;
import com.quavenia.im.chat.common.message.JXMessage;
import com.quavenia.im.chat.common.message.JXMessageAttribute;
import com.quavenia.im.chat.manager.JXConfigManager;
import com.quavenia.im.chat.manager.JXEventNotifier;
import com.quavenia.im.chat.manager.JXImManager;
import com.quavenia.im.util.JIDUtil;
import com.quavenia.im.util.log.JXLog;
import com.quavenia.jivesoftware.smack.util.MD5;
import com.quavenia.jivesoftware.smack.util.stringencoder.Base64;
import com.quavenia.ui.JXAccountHelper;
import com.quavenia.ui.JXUiHelper;
import com.quavenia.ui.R;
import com.quavenia.ui.view.adapter.JXConversationAdatpter;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

public class JXConversationActivity extends JXBaseActivity  implements View.OnClickListener, JXEventListner, JXUiHelper.OnConversationListener {
	private String Tag = "JXConversationActivity";
	private ImageView mbackImg;
	private ListView mConversationLV;
	private ProgressBar mloadingPB;
	private JXConversationAdatpter mConversationAdatpter;
	private List<JXConversation> conversations;
	private SharedPreferences sharedPreferences;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initConversation();
		loadingConversations();

		JXUiHelper.getInstance().setConversationListListener(this);

		// A value of -1 means no custom title styling, so the layout's defaults stay.
		if(JXUiHelper.getInstance().getmTitleBgColorId() != -1){
			findViewById(R.id.rl_root).setBackgroundColor(getResources().getColor(JXUiHelper.getInstance().getmTitleBgColorId()));
		}

		if(JXUiHelper.getInstance().getmTitleTextColorResId() != -1){
			((TextView) findViewById(R.id.tv_actionTitle)).setTextColor(getResources().getColor(JXUiHelper.getInstance().getmTitleTextColorResId()));
		}

		if(JXUiHelper.getInstance().getmTitleLeftImgResId() != -1){ //iv_left
			((ImageView) findViewById(R.id.iv_left)).setImageResource(JXUiHelper.getInstance().getmTitleLeftImgResId());
		}

	}

	public void initView(){
		setContentView(R.layout.jx_activity_conversation);
		mbackImg = findViewById(R.id.iv_left);
		mConversationLV = findViewById(R.id.lv_conversations);
		mloadingPB = findViewById(R.id.pb_loading);
		mbackImg.setOnClickListener(this);

		// Registered here and removed in onDestroy.
		JXImManager.Message.getInstance().registerEventListener(this);

	}



	public void initConversation(){
		sharedPreferences = getSharedPreferences("mcs_config", Context.MODE_PRIVATE);
		sharedPreferences.edit();
		String username = null ;
		// With a customer cid, the saved short token is used only if its flag is set and the saved
		// cid matches; otherwise the username is the MD5 hex of the cid. Without a cid, only a
		// saved account gives a username.
		if(JXAccountHelper.getCustomerConfigCid() != null){
			JXLog.d(JXLog.Module.mcs,Tag,"initConversation","cid not null , init by cid");
			boolean hasShortToken = sharedPreferences.getBoolean(JXImManager.getInstance().getAppKey() + "hasShortToken",false);
			String savedCid = sharedPreferences.getString(JXImManager.getInstance().getAppKey() + "mcs_cid","jxtest123");
			if(hasShortToken && savedCid.equals(JXAccountHelper.getCustomerConfigCid())){
				String shortToken = sharedPreferences.getString(JXImManager.getInstance().getAppKey() + "_mcs_short_token","");
				username = JIDUtil.getUsernameFromPrefixName(Base64.decodeToString(shortToken));

			}else{
				username = MD5.hex(JXAccountHelper.getCustomerConfigCid());
			}
		}else{
			JXLog.d(JXLog.Module.mcs,Tag,"initConversation","cid is null , init normal");
			boolean hasAccount = sharedPreferences.getBoolean(JXConfigManager.getInstance().getAppKey() + "hasAccount",false);

			if(hasAccount){
				String account = sharedPreferences.getString(JXConfigManager.getInstance().getAppKey() + "_mcs_username","");
				username = JIDUtil.getUsernameFromPrefixName(Base64.decodeToString(account));
				String password = sharedPreferences.getString(JXImManager.getInstance().getAppKey() + "_mcs_password","");
				JIDUtil.getUsernameFromPrefixName(Base64.decodeToString(password));
			}

		}

		// With no username, the store is not opened and the list shows whatever the conversation
		// manager already holds.
		if(!TextUtils.isEmpty(username)){
			JXImManager.McsUser.getInstance().initDbWithUsername(username);
			JXImManager.Conversation.getInstance().loadAllConversations();
		}
	}

	public void loadingConversations(){

		Collection<JXConversation> conversationsCollection = JXImManager.Conversation.getInstance().getAllConversations();
		JXLog.d(JXLog.Module.mcs,Tag,"loadingConversations","conversation = "+conversationsCollection);

		// The adapter keeps this list instance, and refreshConversationList changes it in place so
		// the adapter sees the updates.
		conversations = new ArrayList<JXConversation>();
		JXConversation[] conversationArray = conversationsCollection.toArray(new JXConversation[conversationsCollection.size()]);

		List<JXConversation> temp = new ArrayList<JXConversation>();
		for (JXConversation conversation : conversationArray) {
			if (conversation.getChatType() == JXMessage.ChatType.CUSTOMER_SERVICE){
				temp.add(conversation);
			}
		}
		// The set drops duplicates by equals/hashCode and keeps first-seen order; for example, [A,
		// B, A] becomes [A, B].
		LinkedHashSet<JXConversation> uniqueConversations = new LinkedHashSet<JXConversation>(temp.size());
		uniqueConversations.addAll(temp);
		temp.clear();
		temp.addAll(uniqueConversations);

		conversations.addAll(temp);
		mConversationAdatpter = new JXConversationAdatpter(this,conversations);
		mConversationLV.setAdapter(mConversationAdatpter);

		mConversationLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes conversations directly, which matches because the ListView has
				// no headers.
				JXConversation conversation = conversations.get(position);
				String suborgid = conversation.getSuborgId();
				JXTraderConfig traderConfig = new JXTraderConfig();
				traderConfig.setName(conversation.getSubject());
				traderConfig.setPid(conversation.getPid());
				traderConfig.setLogoUrl(conversation.getLogoUrl());
				traderConfig.setSuborgId(conversation.getSuborgId());
				// The trader config is set before JXInitActivity starts. Request code 101 does not
				// matter, because onActivityResult refreshes for any result.
				JXImManager.Config.getInstance().setTraderConfig(traderConfig);
				startActivityForResult(new Intent(JXConversationActivity.this, JXInitActivity.class).putExtra("EXTRA_SUBORG_ID_KEY",suborgid), 101);
				SensorsDataAutoTrackHelper.trackListView(parent, view, position);
			}
		});

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		refreshConversationList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		JXImManager.Message.getInstance().removeEventListener(this);
		JXUiHelper.getInstance().setConversationListListener(null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		JXUiHelper.getInstance().setConversationPage(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JXUiHelper.getInstance().setConversationPage(true);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.iv_left ){
			finish();
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	public void onEvent(JXEventNotifier notifier) {
		switch (notifier.getEvent()) {
			case MESSAGE_NEW:
				JXMessage message = (JXMessage) notifier.getData();
				String eid = (String) message.getAttributes().get(JXMessageAttribute.TYPE.value());
				if(!JXUiHelper.getInstance().isNotifyEndMsg() && !TextUtils.isEmpty(eid)){
					if(eid.equals("K") || eid.equals("E") || eid.equals("ACFA") || eid.equals("ACFV") || message.getType() == JXMessage.Type.EVALUATION ){
						mConversationLV.postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshConversationList();
							}
						},100);
						break;
					}
				}
				refreshConversationList();
			default:
				break;
		}
	}

	@Override
	public void onConversationChanged() {
		refreshConversationList();
	}

	public void refreshConversationList(){
		// Adapter data and notifyDataSetChanged have to run on the UI thread, and the callers here
		// may come from elsewhere.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Collection<JXConversation> conversationsCollection = JXImManager.Conversation.getInstance().getAllConversations();
				JXConversation[] conversationArray = conversationsCollection.toArray(new JXConversation[conversationsCollection.size()]);

				List<JXConversation> temp = new ArrayList<JXConversation>();
				for (JXConversation conversation : conversationArray) {
					if (conversation.getChatType() == JXMessage.ChatType.CUSTOMER_SERVICE){
						temp.add(conversation);
					}
				}
				LinkedHashSet<JXConversation> uniqueConversations = new LinkedHashSet<JXConversation>(temp.size());
				uniqueConversations.addAll(temp);
				temp.clear();
				temp.addAll(uniqueConversations);
				// The list is cleared and refilled rather than replaced, so the adapter still
				// points at the same instance.
				conversations.clear();
				conversations.addAll(temp);
				mConversationAdatpter.notifyDataSetChanged();
			}
		});
	}
}
