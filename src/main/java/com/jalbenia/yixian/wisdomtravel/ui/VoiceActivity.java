/*
 * Wires buttons to call, login and share features. The voice button checks WebRtcSessionManager
 * for a call already in progress and either shows a toast or calls startCall. The login button
 * stores a pass token on HttpManager, saves the token data and then starts ConnectService, in that
 * order. The disconnect button opens the share panel built in showShare.
 */
package com.jalbenia.yixian.wisdomtravel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jalbenia.im.chat.IMManager;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.utils.PaaSTokenUtils;
import com.jalbenia.im.core.utils.Toaster;
import com.jalbenia.im.videochat.webrtc.WebRtcSessionManager;
import com.jalbenia.yixian.wisdomtravel.HttpManager;
import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.app.MyApplication;
import com.jalbenia.yixian.wisdomtravel.receiver.ConnectService;

import java.util.ArrayList;

public class VoiceActivity extends AppCompatActivity {


    private Button btnVoice;
    private Button btnVideo;
    private Button btnLogin;
    private Button btnDisconnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        btnVoice = (Button) findViewById(R.id.btn_voice);
        btnVideo = (Button) findViewById(R.id.btn_vedio);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnDisconnect = (Button) findViewById(R.id.btn_disconnect);
        btnVoice.setOnClickListener((v) -> {
            // Only one call at a time: an active conversation yields a toast instead of a new
            // call.
            if (WebRtcSessionManager.getInstance(MyApplication.getInstance()).isConversation()) {
                Toaster.shortToast("您已经有一个通话正在进行");
            } else {
                // Null opponents make startCall skip the id loop, so its list stays empty.
                startCall(true, null);
            }
        });

        btnLogin.setOnClickListener((v -> {
            // Steps run in a fixed order: token set on HttpManager, token data saved, then
            // ConnectService started.
            HttpManager.INSTANCE.setPassToken("passToken");
            PaaSTokenUtils.saveTokenData();
            startService(new Intent(
                    this, ConnectService.class
            ));
        }));
        btnDisconnect.setOnClickListener((v) -> {
                    showShare();
                }
        );
    }

    private void showShare() {
        // Each field is set on the panel before show() opens it over this activity.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle("分享的标题");
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://sharesdk.cn");
        // text是分享文本
        oks.setText("我是分享文本");
        // imagePath是图片的本地路径
        oks.setImagePath("/sdcard/test.jpg");// 确保SDcard下面存在此张图片
        // 分享链接
        oks.setUrl("http://sharesdk.cn");
        // comment是我对这条分享的评论
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://sharesdk.cn");

        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Turns opponents into id strings: users flagged isIms become "phone:" plus their phone
     * number, others their user id. For example, an IMS user with phone 123 gives "phone:123". The
     * current user's id is then removed so the caller never appears among the opponents.
     */
    private void startCall(boolean isVideoCall, ArrayList<QBUser> opponents) {

        ArrayList<String> opponentsList = new ArrayList<>();

        if (opponents != null) {
            ArrayList<String> opponnentsIds = new ArrayList<String>();
            // An empty list adds nothing, leaving the same empty result as null opponents.
            if (!opponents.isEmpty()) {
                for (QBUser user : opponents) {
                    if (user.isIms()) {
                        opponnentsIds.add("phone:" + user.getPhone());
                    } else {
                        opponnentsIds.add(user.getId());
                    }
                }
            }
            opponentsList.addAll(opponnentsIds);
        }
        // remove(Object) drops only the first matching id and does nothing if the id is absent.
        opponentsList.remove(IMManager.getCurrentUser().getId());

    }
}
