package com.dorrivik.elderlyhealthservices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrivik.elderlyhealthservices.bean.ListBean;
import com.dorrivik.elderlyhealthservices.databinding.ItemShopOrderBinding;
import com.dorrivik.elderlyhealthservices.http.*;
import com.dorrivik.elderlyhealthservices.util.SharePrefUtil;
import com.google.gson.JsonObject;
import com.luck.picture.lib.utils.DoubleUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import okhttp3.RequestBody;
import stubserver.StubServer;

/** Screen tests: the stub server in-process, a logged-in seed user, looper and screen helpers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class TestBase {
    protected StubServer server;
    protected Application app;
    protected final ApiService api = RetrofitClient.getApiService();

    @Before
    public void setUpBase() throws Exception {
        server = StubServer.start(8089);
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // Static state Robolectric keeps across tests while its clock restarts at 100 ms each test:
        // EventBus holds earlier tests' activities; AnimationUtils never lets animation time go back
        // (an earlier test's later clock froze smooth scrolls); PictureSelector drops an open within
        // 600 ms of the last one.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ((ThreadLocal<?>) ReflectionHelpers.getStaticField(AnimationUtils.class, "sAnimationState")).remove();
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", -3_600_000L);
        // The native graphics runtime sets up its JNI class table on first use; first done on a Glide
        // thread (decoding a picked file) it once aborted the JVM: do it here, on the main thread.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        grant(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        login("13800138000", "123456");
    }

    protected void login(String phone, String password) {
        ResultBean<ListBean> r = api.login(body("phone", phone, "password", password)).blockingFirst();
        if (r.code != 200) throw new AssertionError("login: " + r.msg);
        SharePrefUtil.saveString("token", r.value);
        SharePrefUtil.saveString("uid", r.result.uid != null ? r.result.uid : r.result.id);
        SharePrefUtil.saveString("userSig", r.userSig);
    }

    protected void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    protected void deny(String... permissions) {
        shadowOf(app).denyPermissions(permissions);
    }

    /** Runs the main looper's due tasks and lets 50 ms of its clock pass (layout frames, short delays). */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    protected void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Idles until cond holds; work from other threads (Retrofit, Glide) arrives meanwhile. Fails after 10 s. */
    protected void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected void click(View v) {
        v.performClick();
        idle();
    }

    /** Clicks the last dialog's confirm button. */
    protected void confirm() {
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvComfir));
    }

    /** Clicks v and checks the toast it shows. */
    protected void says(View v, String toast) {
        click(v);
        assertEquals(toast, toast());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static RequestBody body(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return ObservableUtil.getRequestBody(m);
    }

    protected static String money(String s) {
        return new BigDecimal(s).stripTrailingZeros().toPlainString();
    }

    protected String balance() {
        return money(api.getUserInfo(body()).blockingFirst().result.balance);
    }

    /** The stub server's data, for a state no API call can make. */
    protected JsonObject db() {
        return ReflectionHelpers.getField(server, "db");
    }

    /** b saved in a temporary PNG file. */
    protected static File png(Bitmap b) throws IOException {
        File f = File.createTempFile("test", ".png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    protected <A extends Activity> A open(Class<A> c, Intent i) {
        return Robolectric.buildActivity(c, i.setClass(app, c)).setup().get();
    }

    /** The activity a started next; fails unless it is c. */
    protected static Intent next(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }

    /** Clicks opener, runs the picker screen c it starts, lets choose act in it, and hands its result back. */
    protected <A extends Activity> void pickIn(Activity caller, View opener, Class<A> c, Consumer<A> choose) {
        click(opener);
        Intent i = next(caller, c);
        A a = open(c, i);
        choose.accept(a);
        shadowOf(caller).receiveResult(i, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    protected static View rowWith(ViewGroup g, String text) {
        for (int i = 0; i < g.getChildCount(); i++) if (allText(g.getChildAt(i)).contains(text)) return g.getChildAt(i);
        throw new AssertionError("no row " + text);
    }

    /** The order row (shop or service) showing text, e.g. its order number. */
    protected static ItemShopOrderBinding row(RecyclerView rv, String text) {
        return ItemShopOrderBinding.bind(rowWith(rv, text));
    }

    /** That row's state and its shown buttons. */
    protected static String label(RecyclerView rv, String text) {
        ItemShopOrderBinding r = row(rv, text);
        StringBuilder s = new StringBuilder(r.tvState.getText());
        for (TextView b : new TextView[]{r.btn1, r.btn2, r.btn3}) if (b.getVisibility() == View.VISIBLE) s.append('|').append(b.getText());
        return s.toString();
    }

    protected static <F> F frag(FragmentManager fm, Class<F> c) {
        for (Fragment f : fm.getFragments()) {
            if (c.isInstance(f)) return c.cast(f);
            F child = frag(f.getChildFragmentManager(), c);
            if (child != null) return child;
        }
        return null;
    }

    /** The texts of the shown TextViews (and EditTexts, buttons) under v, one a line. */
    protected static String allText(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
    }
}
