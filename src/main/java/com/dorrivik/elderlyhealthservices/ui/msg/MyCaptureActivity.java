/*
 * Reads a QR code, either live from the camera through ZXing's CaptureManager or from a gallery
 * image decoded on a background task. Both paths end in handleQrCode. It first looks the text up
 * as an IM group ID and, if that gives no usable group, as a user ID, then opens the matching
 * group or person page and closes. CaptureManager is created in init, and every lifecycle and
 * permission override below forwards to it.
 */
package com.dorrivik.elderlyhealthservices.ui.msg;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.dorrivik.elderlyhealthservices.base.BaseActivity;
import com.dorrivik.elderlyhealthservices.databinding.ActivityCaptureBinding;
import com.dorrivik.elderlyhealthservices.util.Const;
import com.dorrivik.elderlyhealthservices.util.QRCodeDecoder;
import com.dorrivik.elderlyhealthservices.util.ToastUtil;
import com.dorrivik.elderlyhealthservices.util.loadimg.GlideUtil;
import com.tencent.imsdk.v2.V2TIMGroupInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyCaptureActivity extends BaseActivity<ActivityCaptureBinding> {
    /**
     * Created in init. The lifecycle, state-saving and permission overrides all dereference it, so
     * they depend on init having run first.
     */
    private CaptureManager capture;

    @Override
    protected ActivityCaptureBinding getBinding() {
        return ActivityCaptureBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Hides the base title bar, the status bar and ZXing's status text so that the scanner
        // view has the whole screen.
        baseBinding.titleLayout.setVisibility(View.GONE);
        baseBinding.statusBar.setVisibility(View.GONE);
        binding.zxingBarcodeScanner.getStatusView().setVisibility(View.GONE);
        capture = new CaptureManager(this, binding.zxingBarcodeScanner);
        capture.initializeFromIntent(this.getIntent(), savedInstanceState);
        capture.decode();
        // decodeSingle fires once, for the first barcode found, and hands its text to the same
        // handleQrCode used by the gallery path.
        binding.zxingBarcodeScanner.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                handleQrCode(result.getText());
            }
        });
    }

    @Override
    protected void getList() {
    }

    @Override
    public void initListener() {
        binding.back.setOnClickListener(v -> finish());
        // qr1 opens the user's own QR code page. qr2 opens a one-image gallery under
        // Const.REQUEST_IMAGE, which onActivityResult matches below.
        binding.qr1.setOnClickListener(v -> {
            startActivity(new Intent(mContext, QrMyActivity.class));
        });
        binding.qr2.setOnClickListener(v -> {
            GlideUtil.PictureSelector(mContext, Const.REQUEST_IMAGE);
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view sees each key event first. Only events it does not consume reach the
        // default activity handling.
        return binding.zxingBarcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that the capture manager can react to the camera permission outcome.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 处理选择照片的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the gallery request code is handled. Any other request code falls through with no
        // action.
        switch (requestCode) {
            case Const.REQUEST_IMAGE:
                // 图片选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                // Each selected image gets its own decoding task. With the single-select picker
                // that means one task, but several results would each start a separate lookup.
                if (selectList.size() > 0) {
                    for (LocalMedia media : selectList) {
                        //异步解析图片
                        new QrCodeAsyncTask(mContext, media.getRealPath()).execute(media.getRealPath());
                    }
                }
                break;
        }
    }

    private void handleQrCode(String content) {
        // A null or empty text, such as a failed image decode, is ignored, and the scanner stays
        // open.
        if (!TextUtils.isEmpty(content)) {
            getGroupsInfo(content);
        }
    }

    /**
     * 得到用户信息
     *
     * @param uid
     */
    private void getUsersInfo(String uid) {
        // The IM SDK takes a list of IDs, so the single scanned ID is wrapped in a one-element
        // list.
        List<String> userList = new ArrayList<>();
        userList.add(uid);
        V2TIMManager.getInstance().getUsersInfo(userList, new V2TIMValueCallback<List<V2TIMUserFullInfo>>() {
            @Override
            public void onSuccess(List<V2TIMUserFullInfo> v2TIMUserFullInfos) {
                // An empty or null result neither opens a page nor finishes, so the scanner stays
                // on screen.
                if (v2TIMUserFullInfos != null && v2TIMUserFullInfos.size() > 0) {
                    Intent intent = new Intent(mContext, QrPersonActivity.class);
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onError(int code, String desc) {
                // Any lookup error shows the "unrecognised" toast and closes the scanner.
                ToastUtil.toastForShort("无法识别");
                finish();
            }
        });
    }

    /**
     * 得到群信息
     *
     * @param uid
     */
    private void getGroupsInfo(String uid) {
        // The scanned text itself is used as the group ID. A failure here is retried as a user ID.
        List<String> groupList = new ArrayList<>();
        groupList.add(uid);
        V2TIMManager.getGroupManager().getGroupsInfo(groupList, new V2TIMValueCallback<List<V2TIMGroupInfoResult>>() {
            @Override
            public void onSuccess(List<V2TIMGroupInfoResult> v2TIMGroupInfoResults) {
                // Only one ID was requested, so only the first entry is read. Any result code other
                // than 0 on it (10015 is a missing group) falls back to the user lookup.
                if (v2TIMGroupInfoResults != null && v2TIMGroupInfoResults.size() > 0 &&
                        v2TIMGroupInfoResults.get(0).getResultCode() == 0) {
                    Intent intent = new Intent(mContext, QrQunActivity.class);
                    // The name extra is the group name followed by its member count, e.g.
                    // "Walkers" with 12 members gives "Walkers(12人)".
                    intent.putExtra("name", v2TIMGroupInfoResults.get(0).getGroupInfo().getGroupName() + "(" +
                            v2TIMGroupInfoResults.get(0).getGroupInfo().getMemberCount() + "人)");
                    intent.putExtra("image", v2TIMGroupInfoResults.get(0).getGroupInfo().getFaceUrl());
                    intent.putExtra("groupId", uid);
                    startActivity(intent);
                    finish();
                } else {
                    // 用户
                    getUsersInfo(uid);
                }
            }

            // A failed group query is treated as "not a group", and the same text is tried as a
            // user ID.
            @Override
            public void onError(int code, String desc) {
                // 用户
                getUsersInfo(uid);
            }
        });
    }

    /**
     * Static nested task that holds only a weak reference to the activity, so a running decode
     * does not keep a closed screen alive. Decoding runs on a background thread, and the result
     * returns on the UI thread.
     */
    static class QrCodeAsyncTask extends AsyncTask<String, Integer, String> {
        private WeakReference<Activity> mWeakReference;
        private String path;

        public QrCodeAsyncTask(Activity activity, String path) {
            this.mWeakReference = new WeakReference<>(activity);
            this.path = path;
        }

        /**
         * 在后台线程中解析图片中的二维码，不能在此操作UI
         */
        @Override
        protected String doInBackground(String... params) {
            // Decodes from the path field, not from params, although the caller passes the same
            // path to both. A picture with no readable code ends in handleQrCode's empty check.
            return QRCodeDecoder.syncDecodeQRCode(path); // 耗时操作
        }

        /**
         * 在doInBackground方法执行结束之后运行，并且运行在UI线程当中
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The reference is null once the activity has been collected, and the result is then
            // dropped. The cast relies on the task being created only by MyCaptureActivity.
            MyCaptureActivity activity = (MyCaptureActivity) mWeakReference.get();
            if (activity != null) {
                activity.handleQrCode(result);
            }
        }
    }
}
