/*
 * Camera screen built on ClipCamera: the shoot button writes a JPEG to a fixed file in external
 * storage, and the cancel button closes without setting a result. The activity is also
 * ClipCamera's auto-focus callback and forwards each request back to the camera. upLodePicture
 * uploads a file through HttpManager and, when the reply carries a URL, hands it to the caller
 * under "imgUrl" with RESULT_OK.
 */
package com.jalbenia.yixian.wisdomtravel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.jalbenia.yixian.wisdomtravel.HttpManager;
import com.jalbenia.yixian.wisdomtravel.R;
import com.jalbenia.yixian.wisdomtravel.base.BaseWisdomActivity;
import com.jalbenia.yixian.wisdomtravel.bean.ImgUpBean;
import com.jalbenia.yixian.wisdomtravel.http.HttpSubscriber;
import com.jalbenia.yixian.wisdomtravel.http.OnResultCallBack;
import com.jalbenia.yixian.wisdomtravel.weight.ClipCamera;

import org.jetbrains.annotations.NotNull;

public class IdentityCameraActivity extends BaseWisdomActivity implements ClipCamera.IAutoFocus {

    private Button btnCancel;
    private Button btnTakePhoto;
    private ClipCamera mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_camera);

        mCamera = (ClipCamera) findViewById(R.id.surface_view);
        btnTakePhoto = (Button) findViewById(R.id.btn_shoot);
        btnCancel = (Button) findViewById(R.id.btn_cancle);

        // Registering this activity lets ClipCamera call autoFocus, which loops straight back into
        // setAutoFocus on the same view.
        mCamera.setIAutoFocus(this);
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void takePhoto(){
        // Every shot targets the same file in the external storage root, so each new photo
        // replaces the last one.
        String path = Environment.getExternalStorageDirectory().getPath() +"/chatting_site_icon.jpg";
        mCamera.takePicture(path);
    }

    /**
     * The progress dialog stays up until the upload answers. On success with non-null data, it
     * returns RESULT_OK and closes. With null data, it hides the dialog and stays open. On error,
     * it hides the dialog, shows the message and stays open. The subscriber is tied to this lifecycle.
     */
    public void upLodePicture(String path){
        showDialog();
        // The subscriber gets this activity's lifecycle, and the file path is passed as the second
        // argument after it.
        HttpManager.INSTANCE.upImg(new HttpSubscriber<>(new OnResultCallBack<ImgUpBean>() {
            @Override
            public void onSuccess(ImgUpBean imgUpBean) {
                hideDialog();
                if (imgUpBean.getData() != null) {
                    String imgPath = imgUpBean.getData();
                    Intent intent = new Intent();
                    intent.putExtra("imgUrl", imgPath);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void onError(int code, @NotNull String errorMsg) {
                hideDialog();
                // The outer instance is named explicitly because plain this here would be the
                // anonymous callback.
                showErrorDialog(IdentityCameraActivity.this, errorMsg);
            }
        }, this.getLifecycle()), path);

    }

    @Override
    public void autoFocus() {
        // Pure delegation: no focus state is kept in the activity.
        mCamera.setAutoFocus();
    }

    @NotNull
    @Override
    public String getLoggerTag() {
        // Returns null although the method is annotated @NotNull.
        return null;
    }
}
