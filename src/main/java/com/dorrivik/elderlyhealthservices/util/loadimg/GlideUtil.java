/*
 * Static helpers that load image URLs into ImageViews with Glide and launch PictureSelector
 * screens: images only, images plus video, video only, and a preview. The two image pickers first
 * check storage read access. If it is missing, a rationale dialog is shown whose confirm button
 * posts a RefreshEvent and re-enters with permission=true. That second call skips the check and
 * opens the gallery with Luban compression and, for single selection, UCrop cropping. Selections
 * come back to the caller's onActivityResult under the request code passed in.
 */
package com.dorrivik.elderlyhealthservices.util.loadimg;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnExternalPreviewEventListener;
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionChecker;
import com.dorrivik.elderlyhealthservices.R;
import com.dorrivik.elderlyhealthservices.bean.event.RefreshEvent;
import com.dorrivik.elderlyhealthservices.ui.dialog.ComentLister;
import com.dorrivik.elderlyhealthservices.ui.dialog.NormalDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.Luban;
import top.zibin.luban.OnNewCompressListener;

public class GlideUtil {


    //加载默认图
    public static void loadImg(Context context, String url, ImageView imageView) {
        // The calls chain from three to four to five arguments, defaulting the placeholder to
        // R.mipmap.ic_defaut.
        GlideUtil.loadImg(context, url, imageView, R.mipmap.ic_defaut);
    }

    //可加载占位图
    public static void loadImg(Context context, String url, ImageView imageView, @DrawableRes int placeholder) {
        // The same drawable serves as both the placeholder and the error image.
        GlideUtil.loadImg(context, url, imageView, placeholder, placeholder);
    }

    //加载占位图，错误图
    public static void loadImg(Context context, String url, ImageView imageView, @DrawableRes int placeholder, @DrawableRes int error) {
        // A null or empty URL starts no Glide request and just shows the placeholder resource.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeholder);
            return;
        }

        // A resource ID of 0 for the placeholder or error turns into null, which means no drawable
        // is set for that state.
        Glide.with(context)
                .asDrawable()
                .load(url)
                .placeholder(placeholder == 0 ? null : context.getResources().getDrawable(placeholder))
                .error(error != 0 ? context.getResources().getDrawable(error) : null)
                .into(imageView);
    }

    /**
     * 选择相片
     *
     * @param act
     * @param requestImage
     */
    public static void PictureSelector(FragmentActivity act, int requestImage) {
        // Single-image shortcut that still goes through the permission check.
        PictureSelector(act, 1, requestImage, false);
    }

    /**
     * 选择相片
     *
     * @param act
     * @param num          选择图片数量
     * @param requestImage
     * @param permission   true:有权限  false:申请权限
     */
    public static void PictureSelector(FragmentActivity act, int num, int requestImage, boolean permission) {
        // When permission is false, the check and dialog run first. When it is true, the gallery
        // opens directly, and both branches below end by calling back in with true.
        if (!permission) {
            if (!PermissionChecker.isCheckReadStorage(SelectMimeType.ofAll(), act)) {
                // The dialog explains why storage access is needed. Only its confirm callback is
                // handled here.
                NormalDialog dialog = new NormalDialog(act, "青荷健康申请存储权限用于上传头像，评价图片，人脸核身，聊天内图片拍摄。",
                        "", "取消", "去申请", new ComentLister() {
                    @Override
                    public void comfir(Object tag, String msg) {
                        // A RefreshEvent with code -100 and id "1" is posted on the default
                        // EventBus so that a subscriber elsewhere can react. The method then calls
                        // itself with permission=true, which skips the check and opens the
                        // gallery.
                        RefreshEvent event = new RefreshEvent(-100);
                        event.id = "1";
                        event.msg = "青荷健康申请存储权限用于上传头像，评价图片，人脸核身，聊天内图片拍摄";
                        EventBus.getDefault().post(event);
                        PictureSelector(act, num, requestImage, true);
                    }
                });
                dialog.show();
            } else {
                // Read access is already granted, so the gallery opens with no dialog.
                PictureSelector(act, num, requestImage, true);
            }
        } else {
            // Images only, up to num picks, shown three per row with a camera tile.
            PictureSelector.create(act)
                    .openGallery(SelectMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .setImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                    .setCompressEngine(new CompressFileEngine() {
                        @Override
                        public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
                            // Luban compresses each picked image. ignoreBy(100) leaves files under
                            // 100 KB as they are.
                            Luban.with(context).load(source).ignoreBy(100).setCompressListener(new OnNewCompressListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(String source, File compressFile) {
                                    // Reports the compressed file's path against its source key.
                                    if (call != null) {
                                        call.onCallback(source, compressFile.getAbsolutePath());
                                    }
                                }

                                @Override
                                public void onError(String source, Throwable e) {
                                    if (call != null) {
                                        // A null path tells the selector that this source has no
                                        // compressed file.
                                        call.onCallback(source, null);
                                    }
                                }
                            }).launch();
                        }
                    })
                    .setCropEngine(num == 1 ? new CropFileEngine() {
                        @Override
                        public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
                            // UCrop is started from the selector's fragment so that the crop
                            // result returns to it under the same requestCode.
                            UCrop.of(srcUri, destinationUri, dataSource)
                                    .start(fragment.getActivity(), fragment, requestCode);
                        }
                    } : null)
                    .setMaxSelectNum(num)// 最大可选择图片数量
                    .setImageSpanCount(3)// 每行显示个数
                    .isDisplayCamera(true)// 是否显示拍照按钮
                    .setFilterMinFileSize(100)
                    .forResult(requestImage);
        }
    }

    /**
     * 选择相片
     *
     * @param act
     * @param num          选择图片数量
     * @param requestImage
     * @param permission   true:有权限  false:申请权限
     */
    public static void PictureSelectorAll(FragmentActivity act, int num, int requestImage, boolean permission) {
        // Same permission, dialog, compression and crop flow as PictureSelector, but the gallery
        // lists all media types.
        if (!permission) {
            if (!PermissionChecker.isCheckReadStorage(SelectMimeType.ofAll(), act)) {
                NormalDialog dialog = new NormalDialog(act, "青荷健康申请存储权限用于上传头像，评价图片，人脸核身，聊天内图片拍摄。",
                        "", "取消", "去申请", new ComentLister() {
                    @Override
                    public void comfir(Object tag, String msg) {
                        RefreshEvent event = new RefreshEvent(-100);
                        event.id = "1";
                        event.msg = "青荷健康申请存储权限用于上传头像，评价图片，人脸核身，聊天内图片拍摄";
                        EventBus.getDefault().post(event);
                        PictureSelectorAll(act, num, requestImage, true);
                    }
                });
                dialog.show();
            } else {
                PictureSelectorAll(act, num, requestImage, true);
            }
        } else {
            PictureSelector.create(act)
                    .openGallery(SelectMimeType.ofAll())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .setImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                    .setCompressEngine(new CompressFileEngine() {
                        @Override
                        public void onStartCompress(Context context, ArrayList<Uri> source, OnKeyValueResultCallbackListener call) {
                            Luban.with(context).load(source).ignoreBy(100).setCompressListener(new OnNewCompressListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(String source, File compressFile) {
                                    if (call != null) {
                                        call.onCallback(source, compressFile.getAbsolutePath());
                                    }
                                }

                                @Override
                                public void onError(String source, Throwable e) {
                                    if (call != null) {
                                        call.onCallback(source, null);
                                    }
                                }
                            }).launch();
                        }
                    })
                    .setCropEngine(num == 1 ? new CropFileEngine() {
                        @Override
                        public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
                            UCrop.of(srcUri, destinationUri, dataSource)
                                    .start(fragment.getActivity(), fragment, requestCode);
                        }
                    } : null)
                    .setMaxVideoSelectNum(1)
                    .setRecordVideoMaxSecond(30)
                    .setFilterVideoMaxSecond(30)
                    .setMaxSelectNum(num)// 最大可选择图片数量
                    .setImageSpanCount(3)// 每行显示个数
                    .isDisplayCamera(true)// 是否显示拍照按钮
                    .setFilterMinFileSize(100)
                    .forResult(requestImage);
        }
    }

    /**
     * 选择视频
     *
     * @param act
     * @param requestImage
     */
    public static void PictureSelectorVideo(FragmentActivity act, int requestImage) {
        // Video picker with no permission check, dialog, compression or cropping. It allows one
        // video of up to 30 seconds.
        PictureSelector.create(act)
                .openGallery(SelectMimeType.ofVideo())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .setImageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎，必传项
                .setMaxVideoSelectNum(1)
                .setRecordVideoMaxSecond(30)
                .setFilterVideoMaxSecond(30)
                .isDisplayCamera(true)// 是否显示拍照按钮
                .setFilterMinFileSize(100)
                .forResult(requestImage);
    }

    /**
     * 预览照片
     *
     * @param act
     * @param index
     * @param img
     */
    public static void PicturePreview(FragmentActivity act, int index, ArrayList<LocalMedia> img) {
        // Opens a preview of img starting at position index. The false argument keeps the delete
        // button hidden, and the delete callback below is left empty.
        PictureSelector.create(act)
                .openPreview()
                .setImageEngine(GlideEngine.createGlideEngine())
                .setExternalPreviewEventListener(new OnExternalPreviewEventListener() {
                    @Override
                    public boolean onLongPressDownload(Context context, LocalMedia media) {
                        return false;
                    }

                    @Override
                    public void onPreviewDelete(int position) {

                    }

                })
                .startActivityPreview(index, false, img);
    }
}
