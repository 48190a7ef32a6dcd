/*
 * Shows a full-screen share panel. When one of its four platform entries is tapped, it shares a
 * title, Constant.SHOW_CONTENT, a link and an image through the Frontia social share API, then
 * dismisses. The image is the Bitmap passed in or, if that is null, a capture of the activity's
 * window taken on the first share and reused afterwards. Each tap writes that image as a PNG whose
 * path also becomes the share's image URI. Results come back through ShareListener, which reports
 * completion to PopCallback and shows a toast.
 */
package com.renrorio.ynbh.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.renrorio.ynbh.R;
import com.renrorio.ynbh.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SharePopWindow extends PopupWindow implements View.OnClickListener {
    private View mMenuView;
    Bitmap bitmap = null;
    String title = "";
    String linkUrl;
    private FrontiaSocialShare mSocialShare;
    /**
     * One content object is reused, and initFrontia refills it on every tap.
     */
    private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
    PopCallback callback;

    /**
     * Receives true for success, failure and cancel alike, so it signals that sharing ended, not
     * that it worked.
     */
    public interface PopCallback {
        void isDone(boolean isdone);
    }

    public ImageView btn_share_cancel_id;
    LinearLayout llay_qq_id;
    LinearLayout llay_tenxun_id;
    LinearLayout llay_sina_id;
    LinearLayout llay_wx_id;
    private int width; // 屏幕宽度
    private int hight; // 窗口高度
    Activity activity;
    File file;

    public SharePopWindow(Activity act, Bitmap b, String title, String linkUrl,
            PopCallback pCallback) {
        super(act);
        this.activity = act;
        this.linkUrl = linkUrl;
        bitmap = b;
        // A null or empty title keeps the default "".
        if (title != null && !title.equals("")) {
            this.title = title;
        }
        // Client ids are registered per media type before any share; QQFRIEND also gets a client
        // name.
        mSocialShare = Frontia.getSocialShare();
        mSocialShare.setContext(activity);
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
                "SINAWEIBO_CLIENT_ID");
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(),
                "QQ_CLIENT_ID");
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQFRIEND.toString(),
                "QQ_CLIENT_ID");
        mSocialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(), "示例客户端");
        mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(),
                "WEIXIN_APP_ID");
        this.callback = pCallback;
        // Order matters: initpopwindow inflates mMenuView, initfindviewbyid searches that view,
        // and initlistener needs the views it found.
        initpopwindow();
        initfindviewbyid();
        initlistener();
    }

    /**
     * saveIMG must run first because it sets file and the image URI. The bitmap is attached as
     * image data only when the file exists afterwards.
     */
    private void initFrontia() {
        saveIMG();
        mImageContent.setTitle(title);
        mImageContent.setContent(Constant.SHOW_CONTENT);
        mImageContent.setLinkUrl(linkUrl);
        if (file.exists()) {
            mImageContent.setImageData(bitmap);
        }

    }

    private void initlistener() {
        llay_qq_id.setOnClickListener(this);
        llay_tenxun_id.setOnClickListener(this);
        llay_sina_id.setOnClickListener(this);
        llay_wx_id.setOnClickListener(this);
    }

    private void initfindviewbyid() {
        btn_share_cancel_id = (ImageView) mMenuView
                .findViewById(R.id.btn_share_cancel_id);
        llay_wx_id = (LinearLayout) mMenuView.findViewById(R.id.llay_wx_id);
        llay_qq_id = (LinearLayout) mMenuView.findViewById(R.id.llay_qq_id);
        llay_tenxun_id = (LinearLayout) mMenuView
                .findViewById(R.id.llay_tenxun_id);
        llay_sina_id = (LinearLayout) mMenuView
                .findViewById(R.id.llay_sina_id);
    }

    private void initpopwindow() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        WindowManager wm = (WindowManager) activity
                .getSystemService(Context.WINDOW_SERVICE);
        mMenuView = inflater.inflate(R.layout.share, null);
        width = wm.getDefaultDisplay().getWidth();
        hight = wm.getDefaultDisplay().getHeight();
        setContentView(mMenuView);
        setWidth(width);
        // Width and height are the full display size, so the panel covers the screen.
        setHeight(hight);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable();
        setBackgroundDrawable(dw);
    }

    /**
     * This returns true when the storage state is MEDIA_MOUNTED. saveIMG picks
     * Constant.PRINTSCREEN_PATH in that case and the app files dir otherwise.
     */
    public boolean isSDCardAvailable() {

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public void saveIMG() {
        if (isSDCardAvailable()) {

            // Constant.PRINTSCREEN_PATH serves both as the file path and, parsed directly, as the
            // image URI.
            file = new File(Constant.PRINTSCREEN_PATH);
            mImageContent
                    .setImageUri(Uri.parse((Constant.PRINTSCREEN_PATH)));
        } else {
            String imagePath = activity.getFilesDir().getAbsolutePath()
                    + "/" + "PrintScreen.png";
            file = new File(imagePath);
            mImageContent.setImageUri(Uri.parse(imagePath));
        }
        try {
            if (!file.exists()) {
                // Missing parent directories and the file are created first. An IOException here
                // skips both the capture and the write, and is only printed.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // The capture lays the decor view out at the display size and reads its drawing cache.
            // Storing the result in bitmap means later taps reuse this capture instead of taking a
            // new one.
            if (bitmap == null) {
                // 获取当前要截屏的屏幕
                View decorView = activity.getWindow().getDecorView();
                Display display = activity.getWindowManager()
                        .getDefaultDisplay();
                // 设置preview的大小
                decorView.layout(0, 0, display.getWidth(), display.getHeight());
                // 开启cache
                decorView.setDrawingCacheEnabled(true);
                // 获取bitmap
                bitmap = Bitmap.createBitmap(decorView.getDrawingCache());

                decorView.setDrawingCacheEnabled(false);
            }
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect; the file is overwritten on
            // every share.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class ShareListener implements FrontiaSocialShareListener {

        @Override
        public void onSuccess() {
            callback.isDone(true);
            toast("分享成功");
        }

        @Override
        public void onFailure(int errCode, String errMsg) {
            callback.isDone(true);
            toast("分享失败");
        }

        @Override
        public void onCancel() {
            callback.isDone(true);
            toast("取消分享");
        }

    }

    @Override
    public void onClick(View v) {
        // Content is rebuilt and the image saved before the platform is chosen, even for an
        // unmatched view id. The window is dismissed after every click.
        initFrontia();
        switch (v.getId()) {
        case R.id.llay_sina_id:
            mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
                    new ShareListener(), true);
            break;
        case R.id.llay_wx_id:
            mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.WEIXIN.toString(),
                    new ShareListener(), true);
            break;
        case R.id.llay_tenxun_id:
            mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.QQWEIBO.toString(),
                    new ShareListener(), true);
            break;
        case R.id.llay_qq_id:
            mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.QZONE.toString(),
                    new ShareListener(), true);
            break;

        default:
            break;
        }
        dismiss();
    }

    private void toast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
