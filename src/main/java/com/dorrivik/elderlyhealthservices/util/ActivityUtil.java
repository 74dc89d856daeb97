/*
 * Static helpers that keep no state besides two customer-service constants. They convert sizes
 * against the system display metrics, read text assets, check phone numbers and copy to the
 * clipboard. They also draw QR codes, save pictures to the gallery and paint shadowed rounded
 * backgrounds. The rest hand work off to WeChat, a map app or the upload endpoint. Each WeChat
 * helper builds its own API object from Const.APP_ID and stops with a toast when the client is
 * missing.
 */
package com.dorrivik.elderlyhealthservices.util;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dorrivik.elderlyhealthservices.http.ObservableUtil;
import com.dorrivik.elderlyhealthservices.http.RetrofitClient;
import com.dorrivik.elderlyhealthservices.http.SpotsCallBack;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ActivityUtil {
    // 企业微信客服
    private static final String KF_CORP_ID = "YOUR_CORP_ID";
    private static final String KF_URL = "YOUR_KF_URL";

    public static int dpToPx(int dp) {
        // The int version only widens to float, so both versions round the same way.
        return dpToPx((float) dp);
    }

    public static int dpToPx(float dp) {
        // Adds 0.5 before the cast to round to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which becomes 28. It uses the system's metrics, so no Context is needed.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(int sp) {
        // applyDimension applies both density and the user's font scale. The added 0.5 rounds as
        // in dpToPx, so 14 sp at density 2 and scale 1.0 gives 28.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics()) + 0.5f);
    }

    /**
     * The text of an asset file, or null when it cannot be read.
     */
    public static String getJson(String fileName, Context context) {
        // readLine drops line breaks, so lines are joined with nothing between them: "{" and "}"
        // on two lines come back as "{}". That is harmless for JSON but loses breaks in plain
        // text.
        StringBuilder builder = new StringBuilder();
        // try-with-resources closes the stream on every path. A missing asset makes open throw
        // IOException, so it also ends in null.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            return null;
        }
        return builder.toString();
    }

    /**
     * 大陆手机号：1 开头，第二位 3-9，共 11 位
     */
    public static boolean isMobile(String phone) {
        // matches needs the whole string to fit, and null is rejected before it. "13812345678"
        // passes, "12812345678" fails on the second digit, and 12 digits fail on length.
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever the clipboard held. "text" is only the clip's label; the text argument
        // is what gets pasted.
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtil.toastForShort("复制成功");
    }

    /**
     * A black-on-white QR code of at least size × size pixels, or null when text cannot be coded.
     */
    public static Bitmap createQRCode(String text, int size) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // A margin of 1 leaves a one-module quiet border instead of ZXing's wider default, so more
        // of size goes to the code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
            // The matrix can be larger than size when the text needs more modules than fit, so the
            // real width and height are read back.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row: (x, y) goes to y * width + x, so with width
                    // 100 the point (3, 2) lands at index 203.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            // WriterException comes from text too long to encode, and IllegalArgumentException
            // from input ZXing rejects, such as empty text. Both give null.
            return null;
        }
    }

    /**
     * Saves the picture into the gallery (Pictures) as a PNG named name.
     */
    public static void saveImg(Context context, Bitmap bitmap, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // RELATIVE_PATH exists as a column only from API 29, so it is set only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // insert returns null when the resolver cannot create the entry, and nothing is written
        // then.
        if (uri == null) {
            ToastUtil.toastForShort("保存失败");
            return;
        }
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            ToastUtil.toastForShort("已保存到相册");
        } catch (Exception e) {
            ToastUtil.toastForShort("保存失败");
        }
    }

    public static void setShadowDrawable(View view, int colorRes, int radius, int shadowRadius) {
        // #33000000 is black at alpha 0x33, about 20% opacity.
        setShadowDrawable(view, colorRes, radius, shadowRadius, "#33000000");
    }

    /**
     * A rounded background of colorRes with a soft shadow of shadowRadius around it; the shape is
     * inset by shadowRadius so the shadow stays inside the view.
     */
    public static void setShadowDrawable(View view, int colorRes, int radius, int shadowRadius, String shadowColor) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // colorRes is a color resource id, resolved against the view's own context.
        paint.setColor(ContextCompat.getColor(view.getContext(), colorRes));
        // A zero offset spreads the shadow evenly on all four sides, which is why draw insets the
        // shape on every side.
        paint.setShadowLayer(shadowRadius, 0, 0, Color.parseColor(shadowColor));
        Drawable drawable = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                // Bounds are read at draw time, so the shape follows the view when it resizes. For
                // example, bounds of 100×60 with shadowRadius 8 give an 84×44 rect starting at (8,
                // 8).
                RectF rect = new RectF(getBounds());
                rect.inset(shadowRadius, shadowRadius);
                canvas.drawRoundRect(rect, radius, radius, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                // The rounded corners and the shadow leave see-through pixels, so the drawable
                // cannot report itself as opaque.
                return PixelFormat.TRANSLUCENT;
            }
        };
        // Shadow layers on shapes need software drawing before API 28.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setBackground(drawable);
    }

    /**
     * type 1 微信好友，2 朋友圈
     */
    public static void shareWxLink(Context context, String title, String desc, String url, int type) {
        // Passing false turns off the SDK's signature check.
        IWXAPI api = WXAPIFactory.createWXAPI(context, Const.APP_ID, false);
        if (!api.isWXAppInstalled()) {
            ToastUtil.toastForShort("您还未安装微信客户端");
            return;
        }
        // A new API object is made on each call, so the app ID is registered each time before
        // sending.
        api.registerApp(Const.APP_ID);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp makes each share's transaction tag differ, so replies from the client can
        // be told apart.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Only 2 picks the timeline; 1 and any other value go to a single chat.
        req.scene = type == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    // 微信客服
    public static void wxKf(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, Const.APP_ID, false);
        if (!api.isWXAppInstalled()) {
            ToastUtil.toastForShort("您还未安装微信客户端");
            return;
        }
        WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
        req.corpId = KF_CORP_ID;
        req.url = KF_URL;
        api.sendReq(req);
    }

    /**
     * Shows the place in Baidu Map (coordinates are AMap's, gcj02).
     */
    public static void baiduMap(Context context, String lat, String lng, String address) {
        // Latitude and longitude are inserted as given, while the address is URL-encoded for both
        // title and content, so a space becomes %20. src carries this app's package name.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/marker?location=" + lat + "," + lng
                + "&title=" + Uri.encode(address) + "&content=" + Uri.encode(address)
                + "&coord_type=gcj02&src=" + context.getPackageName()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.toastForShort("您还未安装百度地图");
        }
    }

    public static void startActivity(Context context, Intent intent) {
        // Adds no flags, so a caller with a non-activity Context must set FLAG_ACTIVITY_NEW_TASK
        // on the intent itself.
        context.startActivity(intent);
    }

    /**
     * Uploads the file; the callback's onResponse(String) gets its URL.
     */
    public static void upLoad(String path, SpotsCallBack<String> callBack) {
        File file = new File(path);
        // The file becomes the body of the form field "file" and keeps its own file name. Its
        // bytes are read when the request is sent, not here.
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), body);
        // The request goes through ObservableUtil like the screens' requests, so callBack is the
        // only place the result arrives.
        ObservableUtil.addObservable(RetrofitClient.getApiService().upload(part), callBack);
    }
}
