package com.quavenia.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavenia.im.chat.common.entity.JXTraderConfig;
import com.quavenia.im.chat.common.message.JXConversation;
import com.quavenia.im.chat.common.message.JXMessage;
import com.quavenia.im.chat.manager.JXImManager;
import com.quavenia.im.util.JIDUtil;
import com.quavenia.im.util.log.JXLog;
import com.quavenia.jivesoftware.smack.util.MD5;
import com.quavenia.jivesoftware.smack.util.stringencoder.Base64;
import com.quavenia.ui.JXAccountHelper;
import com.quavenia.ui.JXUiHelper;
import com.quavenia.ui.R;

import java.util.UUID;

/**
 * 客服入口: signs the user into the IM service and opens a customer-service conversation.
 *
 * Started without EXTRA_SUBORG_ID_KEY (float button: extras token, customer, getNetIp; the pages'
 * smartAI: no extras), it signs in, opens the app's own trader (jx_trader_suborg_id), then hands on
 * to the conversation list (JXConversationActivity) and closes. Started
 * with EXTRA_SUBORG_ID_KEY (the conversation list, for a result), it keeps the signed-in user,
 * opens that trader's conversation and sets RESULT_OK with the same extra.
 */
public class JXInitActivity extends JXBaseActivity implements View.OnClickListener {
    public static final String EXTRA_SUBORG_ID_KEY = "EXTRA_SUBORG_ID_KEY";
    private String Tag = "JXInitActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jx_activity_init);
        findViewById(R.id.iv_left).setOnClickListener(this);

        String suborgId = getIntent().getStringExtra(EXTRA_SUBORG_ID_KEY);
        if (suborgId == null || JXImManager.McsUser.getInstance().getUsername() == null) {
            signIn(getIntent().getStringExtra("customer"), getIntent().getStringExtra("token"));
        }
        JXConversation conversation = openConversation(suborgId);
        ((TextView) findViewById(R.id.tv_actionTitle)).setText(
                TextUtils.isEmpty(conversation.getSubject()) ? conversation.getSuborgId() : conversation.getSubject());

        if (suborgId != null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_SUBORG_ID_KEY, suborgId));
        } else {
            startActivity(new Intent(this, JXConversationActivity.class));
            finish();
        }
    }

    /**
     * A customer (customer and token both given) is signed in by its cid, the MD5 of the customer
     * data: the user is the name kept in the short token saved for that cid, else MD5.hex(cid),
     * saved as the short token ("hasShortToken", "mcs_cid", "_mcs_short_token"). Anyone else is a
     * visitor (cid cleared): the saved account ("hasAccount", "_mcs_username"), else a new one.
     * Names are saved as Base64 of "appKey#name", the way JXConversationActivity reads them.
     */
    private void signIn(String customer, String token) {
        SharedPreferences sharedPreferences = getSharedPreferences("mcs_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String appKey = JXImManager.getInstance().getAppKey();
        String username;
        if (!TextUtils.isEmpty(customer) && !TextUtils.isEmpty(token)) {
            String cid = MD5.hex(customer);
            JXAccountHelper.setCustomerConfigCid(cid);
            if (sharedPreferences.getBoolean(appKey + "hasShortToken", false)
                    && cid.equals(sharedPreferences.getString(appKey + "mcs_cid", null))) {
                username = JIDUtil.getUsernameFromPrefixName(
                        Base64.decodeToString(sharedPreferences.getString(appKey + "_mcs_short_token", "")));
            } else {
                username = MD5.hex(cid);
                editor.putBoolean(appKey + "hasShortToken", true);
                editor.putString(appKey + "mcs_cid", cid);
                editor.putString(appKey + "_mcs_short_token", Base64.encode(JIDUtil.getPrefixName(appKey, username)));
            }
        } else {
            JXAccountHelper.setCustomerConfigCid(null);
            if (sharedPreferences.getBoolean(appKey + "hasAccount", false)) {
                username = JIDUtil.getUsernameFromPrefixName(
                        Base64.decodeToString(sharedPreferences.getString(appKey + "_mcs_username", "")));
            } else {
                username = "v" + UUID.randomUUID().toString().replace("-", "");
                editor.putBoolean(appKey + "hasAccount", true);
                editor.putString(appKey + "_mcs_username", Base64.encode(JIDUtil.getPrefixName(appKey, username)));
            }
        }
        editor.commit();
        JXLog.d(JXLog.Module.mcs, Tag, "signIn", "user " + username + ", ip " + getIntent().getStringExtra("getNetIp"));
        JXImManager.McsUser.getInstance().initDbWithUsername(username);
        JXImManager.Conversation.getInstance().loadAllConversations();
    }

    /**
     * The signed-in user's customer-service conversation with the trader: the given
     * sub-organisation (named by the trader config when that is it), or the app's own trader,
     * which becomes the trader config. A new one is saved to the user's store and the
     * conversation list is told.
     */
    private JXConversation openConversation(String suborgId) {
        JXTraderConfig trader = JXImManager.Config.getInstance().getTraderConfig();
        if (suborgId == null) {
            trader = new JXTraderConfig();
            trader.setSuborgId(getString(R.string.jx_trader_suborg_id));
            trader.setName(getString(R.string.jx_trader_name));
            JXImManager.Config.getInstance().setTraderConfig(trader);
        } else if (trader == null || !suborgId.equals(trader.getSuborgId())) {
            trader = new JXTraderConfig();
            trader.setSuborgId(suborgId);
        }
        JXConversation conversation = JXImManager.Conversation.getInstance()
                .getConversation(JXMessage.ChatType.CUSTOMER_SERVICE, trader.getSuborgId());
        if (conversation == null) {
            conversation = new JXConversation(JXMessage.ChatType.CUSTOMER_SERVICE, trader.getSuborgId());
            conversation.setSubject(trader.getName());
            conversation.setPid(trader.getPid());
            conversation.setLogoUrl(trader.getLogoUrl());
            JXImManager.Conversation.getInstance().saveConversation(conversation);
            JXUiHelper.getInstance().notifyConversationChanged();
        }
        JXLog.d(JXLog.Module.mcs, Tag, "openConversation", "conversation = " + conversation);
        return conversation;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            finish();
        }
    }
}
