/*
 * Hosts a full-screen surface view and passes lifecycle, key and analog input to native code.
 * onCreate stores the context and the real display size in static fields that MyView reads, calls
 * native Create with the app files directory, and starts the per-frame callback. onResume sets
 * immersive flags and marks the activity active; it resumes native code if a surface already
 * exists. onPause clears the flag and calls native Pause. onDestroy stops the media player and the
 * frame callback before native Destroy. Input device ids are turned into positions in the
 * controller list that MyChoreographer rebuilds each frame.
 */
package jp.dalvelia.utaware1sp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * メインアクティビティーです。
 */
public class MainActivity extends Activity {
    // ロードライブラリです。
    static {
        // Other classes in this package load the same library again; a library already loaded by
        // this class loader is not loaded a second time.
        System.loadLibrary("native-lib");
    }

    // Viewです。
    private MyView mView = null;
    // Choreographerです。
    private MyChoreographer mChoreographer = null;

    // コンテキストです。
    public static Context gContext = null;
    // スクリーン幅です。
    public static int gScreenWidth = 0;
    // スクリーン高さです。
    public static int gScreenHeight = 0;

    protected void onCreate( Bundle savedInstanceState )
    {
        log( "MainActivity#onCreate.\n" );

        super.onCreate( savedInstanceState );

        // Must be set before the view is built, because MyView's constructor passes gContext to
        // its superclass.
        gContext = this;

        // フルスクリーン.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        // requestWindowFeature has to come before setContentView, or Android throws.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );

        // Viewです。
        mView = new MyView();
        setContentView( mView );

        // サイズを取得.
        WindowManager wm = getWindowManager();
        Display disp = wm.getDefaultDisplay();
        Point point = new Point();
        // getRealSize counts the area under the system bars, so on a 1080 by 1920 display point
        // holds those full numbers. MyView.onMeasure uses them as its fixed size.
        disp.getRealSize( point );
        gScreenWidth = point.x;
        gScreenHeight = point.y;
        log( "ScreenWidth : " + gScreenWidth + " ScreenHeight : " + gScreenHeight );

        // Runs after the screen size is stored and before the frame callback starts, so native
        // code is created before the first VSynch call.
        Create( getFilesDir().getAbsolutePath() );

        mChoreographer = new MyChoreographer();
        mChoreographer.start();
    }

    protected void onStart()
    {
        log( "MainActivity#onStart.\n" );

        super.onStart();
    }

    protected void onRestart()
    {
        log( "MainActivity#onRestart.\n" );

        super.onRestart();
    }

    // リジュームです。
    protected void onResume()
    {
        log( "MainActivity#onResume.\n" );

        super.onResume();

        mView.setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        // Static flag read by MyView.surfaceCreated and by isActive.
        mActive = true;

        // When the surface survived the pause, surfaceCreated will not fire, so native Resume is
        // called here. Otherwise surfaceCreated calls it once the surface appears.
        if( mView.hasSurface() ) {
            mView.resumeSystem();
        }
    }

    // ポーズです。
    protected void onPause()
    {
        log( "MainActivity#onPause.\n" );

        super.onPause();

        mActive = false;

        Pause();
    }

    protected void onStop()
    {
        log( "MainActivity#onStop.\n" );

        super.onStop();
    }

    // 破棄です。
    protected void onDestroy()
    {
        log( "MainActivity#onDestroy.\n" );

        super.onDestroy();

        // Stops and drops the shared media player before the frame callback is removed and native
        // Destroy runs.
        MyView.release();
        mView = null;

        mChoreographer.stop();
        mChoreographer = null;

        Destroy();
    }

    // キーダウンです。
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        boolean result = false;

        if( event.getAction() == KeyEvent.ACTION_DOWN ) {
            int index = event.getDeviceId();
            // Turns the device id into its position in the current controller list, or -1 for a
            // device that is not a gamepad or joystick. For example, with list [5, 9], device 9
            // gives index 1. Key receives -1 unchanged.
            index = MyChoreographer.gDeviceID.indexOf( index );
            result |= Key( index, keyCode, 1 );
        }

        // Bitwise OR evaluates both sides, so the superclass always sees the key even when native
        // code handled it.
        return super.onKeyDown( keyCode, event ) | result;
    }

    // キーアップです。
    public boolean onKeyUp( int keyCode, KeyEvent event )
    {
        boolean result = false;

        if( event.getAction() == KeyEvent.ACTION_UP ) {
            int index = event.getDeviceId();
            index = MyChoreographer.gDeviceID.indexOf( index );
            result |= Key( index, keyCode, 0 );
        }

        // The superclass is asked only when native code did not handle the release.
        return !result ? super.onKeyUp( keyCode, event ) : result;
    }

    // アナログです。
    public boolean onGenericMotionEvent( MotionEvent event )
    {
        int index = event.getDeviceId();
        index = MyChoreographer.gDeviceID.indexOf( index );
        // Analog values are sent only for devices in the controller list.
        if( index >= 0 ) {
            // Native code reads the axes by these fixed positions 0 to 9, so the order must not
            // change.
            float[] value = new float[10];

            value[ 0] = event.getAxisValue( MotionEvent.AXIS_X );
            value[ 1] = event.getAxisValue( MotionEvent.AXIS_Y );
            value[ 2] = event.getAxisValue( MotionEvent.AXIS_Z );
            value[ 3] = event.getAxisValue( MotionEvent.AXIS_RX );
            value[ 4] = event.getAxisValue( MotionEvent.AXIS_RY );
            value[ 5] = event.getAxisValue( MotionEvent.AXIS_RZ );
            value[ 6] = event.getAxisValue( MotionEvent.AXIS_LTRIGGER );
            value[ 7] = event.getAxisValue( MotionEvent.AXIS_RTRIGGER );
            value[ 8] = event.getAxisValue( MotionEvent.AXIS_BRAKE );
            value[ 9] = event.getAxisValue( MotionEvent.AXIS_GAS );

            SetAnalog( index, value );
        }

        return super.onGenericMotionEvent( event );
    }

    // キーです。
    public native boolean Key( int index, int keyCode, int action );
    // アナログです。
    public native boolean SetAnalog( int index, float[] value );
    // 作成です。
    public native void Create( String filesPath );
    // ポーズです。
    public native void Pause();
    // 破棄です。
    public native void Destroy();

    // アクティブかどうかです。
    public static boolean isActive( )
    {
        // Static, so the value is shared by every instance and stays set across activity
        // recreation.
        return mActive;
    }

    // ログです。
    public static void log( String string )
    {
        Log.i( "Tag", string );
    }

    // アクティブです。
    private static boolean mActive = false;
}
