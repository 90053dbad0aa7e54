/*
 * Shows the splash layout in immersive full screen. After 500 ms it starts MainActivity, finishes
 * itself and applies a fade transition between the two.
 */
package jp.dalvelia.utaware1sp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * スプラッシュです。
 */
public class SplashActivity extends Activity {

    protected void onCreate(Bundle bundle)
    {
        MainActivity.log("SplashActivity#onCreate.\n");

        super.onCreate(bundle);

        // タイトルとタイトルバーを非表示にする
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // フルスクリーンを保てる。
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        setContentView(R.layout.splash);

        Handler hdl = new Handler();
        // The Handler is tied to the main thread's looper, so the switch runs on the main thread
        // about 500 ms after creation.
        hdl.postDelayed(new splashHandler(), 500);
    }

    //遷移するときに呼出
    class splashHandler implements Runnable
    {
        public void run()
        {
            // The application context is used as the Context for an explicit intent to
            // MainActivity.
            Intent intent = new Intent(SplashActivity.this.getApplication(), MainActivity.class);
            //次画面のアクティビティ起動
            startActivity(intent);
            //現画面のアクティビティを終了
            SplashActivity.this.finish();

            //画面遷移アニメーション
            SplashActivity.this.overridePendingTransition(R.anim.mainfadein,R.anim.splashfadeout);
        }
    }
}
