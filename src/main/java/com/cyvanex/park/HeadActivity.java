/*
 * Shows the current avatar, lets the user pick an image, copies it to a cache file and uploads it
 * as a multipart POST with the stored user ID and token. The reply is parsed on the UI thread. On
 * success, the returned path becomes the new avatar URL, which is saved to preferences, kept in
 * VO.headimg and displayed. Each outcome ends with a toast.
 */
package com.cyvanex.park;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyvanex.park.base.BaseActivity;
import com.cyvanex.park.util.HttpFilePost;
import com.cyvanex.park.util.ResultListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.com.pelrara.util.FileOperation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 修改头像: 选取图片, 上传到服务器, 成功后保存新头像
 */
public class HeadActivity extends BaseActivity {
    private static final int REQUEST_PICK = 1;
    /**
     * Kept so the upload callback can display the new image.
     */
    private ImageView head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.head);
        head = findViewById(R.id.head_img);
        ImageLoader.getInstance().displayImage(VO.headimg, head);
        findViewById(R.id.back_home_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.head_pick_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_PICK);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancelled pick and an empty result are ignored.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The file name is the same every time, so each pick overwrites the previous copy.
            File file = new File(getCacheDir(), "head.png");
            // Copying to a real file lets HttpFilePost read it as a File, and both streams close
            // before the upload starts.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 FileOutputStream out = new FileOutputStream(file)) {
                FileOperation.copy(in, out);
            } catch (Exception e) {
                Toast.makeText(this, "读取图片失败", Toast.LENGTH_LONG).show();
                // A read failure stops here, so no upload is sent.
                return;
            }
            upload(file);
        }
    }

    private void upload(File file) {
        final SharedPreferences shared = getSharedPreferences(ParkConfig.cacheData, MODE_PRIVATE);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Read from the same preferences file that stores "headimg" below; missing entries are
        // sent as empty strings.
        params.add(new BasicNameValuePair("userID", shared.getString("userId", "")));
        params.add(new BasicNameValuePair("appToken", shared.getString("ustoken", "")));
        new HttpFilePost("https://www.app-server.example/MobileServer//public/v3api/uploadHeadImg", params, file, new ResultListener() {
            @Override
            public void doPost(String result) {
                String message = "上传失败";
                try {
                    // An empty or non-JSON reply, including the "" that HttpTask passes on network
                    // failure, throws here and leaves the default failure message.
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("success")) {
                        String path = json.getJSONObject("data").getString("headImagePath");
                        // Drops the first character of the returned path, so "/img/a.png" becomes
                        // "img/a.png" after a base that ends in "/".
                        VO.headimg = "https://www.app-server.example/MobileServer/" + path.substring(1);
                        // commit writes synchronously, before the image reloads.
                        shared.edit().putString("headimg", VO.headimg).commit();
                        ImageLoader.getInstance().displayImage(VO.headimg, head);
                        message = "修改成功";
                    } else {
                        message = json.getString("message");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(HeadActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }).execute();
    }
}
