/*
 * Entry screen that lists demo features, where tapping the first row starts a one-tap login
 * through RichAuth. If pre-login succeeds, the authorization page opens, and the token and carrier
 * it returns go as JSON to oneLogin. When the server answers, oneLogin replaces the task with the
 * web container on the home path. If pre-login fails, the code stores "2" as urlfailedtype, posts
 * a sticky event asking the web container to show its login route, and opens that container. A
 * server failure goes out as a plain EventBus event of type "oneLogin".
 */
package com.nornenor.chome;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nornenor.chome.activity.WebviewNoTitleActivity;
import com.nornenor.chome.adapter.MainNameAdapter;
import com.nornenor.chome.bean.EvenBean;
import com.nornenor.chome.common.Const;
import com.nornenor.chome.okhttp.OkHttpManager;
import com.nornenor.chome.util.LogUtil;
import com.nornenor.chome.util.SPUtils;
import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;
import com.rich.oauth.core.RichAuth;
import com.rich.oauth.core.UIConfigBuild;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity {

    /**
     * Hides BaseActivity's context field with an Activity-typed one, and BaseActivity's own code
     * keeps reading its own field.
     */
    Activity context;
    private List<String> nameList = new ArrayList<>();

    MainNameAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the layout that BaseActivity.onCreate set.
        setContentView(R.layout.activity_main);
        context = this;


        initView();

        initData();
    }


    /**
     * Runtime requests apply only from API 23 (M), which is why requestPermission checks the
     * version; older versions grant permissions at install.
     */
    public static final String[] MYPERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, MYPERMISSIONS, 1010);
        }
    }


    private void initView() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MainNameAdapter(nameList);
        recyclerView.setAdapter(adapter);

        adapter.buttonSetOnclick(new MainNameAdapter.ButtonInterface() {
            @Override
            public void onclick(View view, int position) {
                // Position 0 is the single row added in initData, and taps on any other position
                // do nothing.
                switch (position) {
                    case 0:
                        preLogin();
                        break;
                }

            }
        });
    }

    private void initData() {
        nameList.add("功能1:一键登录");
        // Passes the same list instance the adapter was built with.
        adapter.setDate(nameList);
    }


    /**
     * Hides BaseActivity's handler field, and screenshot messages are still sent from BaseActivity
     * code to its own handler, so they never arrive here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };

    /**
     * 一键登录
     */
    private void preLogin() {
        //应用启动时或其它合适时机调用预登录
        RichAuth.getInstance().preLogin(context, new PreLoginCallback() {
            @Override
            public void onPreLoginSuccess() {
                LogUtil.e("预登录成功");
                Toast.makeText(context, "预登录成功", Toast.LENGTH_SHORT).show();
                // Pre-login outcome stored as "1" under key "urlfailedtype" in preferences "HAn";
                // the failure path writes "2".
                SPUtils.getInstance("HAn").put("urlfailedtype", "1");
                // 预登录成功后拉起授权页, 拿到 token 用 oneLogin 登录
                RichAuth.getInstance().login(context, new TokenCallback() {
                    @Override
                    public void onTokenSuccessResult(String token, String carrier) {
                        // The authorization page is closed before the network call, so the server
                        // round trip does not keep it on screen.
                        RichAuth.getInstance().closeOauthPage();
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("carrier", carrier);
                        jsonObject.put("token", token);
                        // Sends a payload such as {"carrier":"...","token":"..."} as the code
                        // field of the login request.
                        oneLogin(jsonObject.toJSONString());
                    }

                    @Override
                    public void onTokenFailureResult(String error) {
                        Toast.makeText(context, "获取失败:" + error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onBackPressedListener() {
                    }

                    @Override
                    public void onOtherLoginWayResult() {
                    }
                }, new UIConfigBuild.Builder().setLoginBtnText("本机号码一键登录").build());
            }


            @Override
            public void onPreLoginFailure(String msg) {
                SPUtils.getInstance("HAn").put("urlfailedtype", "2");

                LogUtil.e("预登录失败:" + msg);
                LogUtil.e("haslLogcat onPreLoginFailure失敗");

                //预登录失败，通知跳转网页登录
                Map<String, String> map = new HashMap<>();
                map.put("type", "HAlogin");
                map.put("url", "#/pages/login/index");
                String json = JSON.toJSONString(map);
                EvenBean evenBean = new EvenBean();
                evenBean.setType("toWebLogin");
                evenBean.setData(json);
                // Posted sticky so the web container, which registers only after startActivity
                // below, still receives it. The data looks like
                // {"type":"HAlogin","url":"#/pages/login/index"}, and its key order is not fixed
                // because it comes from a HashMap.
                EventBus.getDefault().postSticky(evenBean);
                // 打开 H5 容器, 它注册时收到这个 sticky 事件
                Intent intent = new Intent(context, WebviewNoTitleActivity.class);
                intent.putExtra("title", "示例应用");
                intent.putExtra("url", Const.Config.getHomePath());
                startActivity(intent);

            }
        });
    }


    public void oneLogin(String code) {

        Map<String, Object> map = new HashMap<>();
        map.put("channel", "chome");
        // The user id is sent empty because the server identifies the user from the code.
        map.put("userId", "");
        map.put("code", code);
        map.put("type", "flash");
        LogUtil.e("haslLogcat " + "oneLogin" + map.toString());
        // Request id 200 comes back as reqID in both callbacks.
        OkHttpManager.getInstance(context).postAsynHttpLogin(200, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(int reqID, String json) {
                LogUtil.e("haslLogcat " + "oneLogin response" + json);

                //请求接口返回一键登录,加载首页，关闭当前页面
                Intent intent = new Intent(MainActivity.this, WebviewNoTitleActivity.class);
                intent.putExtra("title", "示例应用");
                intent.putExtra("url", Const.Config.getHomePath());
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, and finish
                // also ends this one, so Back from the web container leaves the app.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            }

            @Override
            public void onFailure(int reqID, String errorMsg) {
                LogUtil.e("haslLogcat " + "oneLogin error" + errorMsg);

                EvenBean evenBean = new EvenBean();
                evenBean.setType("oneLogin");
                evenBean.setData(errorMsg);
                // A plain post reaches only subscribers registered at this moment; unlike the
                // sticky pre-login event, it is not kept for later ones.
                EventBus.getDefault().post(evenBean);
            }
        }, Const.HAEJ_GET_TOKEN, map);
    }
}
