/*
 * Full-screen SurfaceView that starts the single static MyThread when its surface is first
 * created. It tracks whether a surface exists and gives the surface to native Resume. Touch events
 * go to native SetTouch. The static thread outlives the view, so a view built after activity
 * recreation is handed to the running thread.
 */
package jp.dalvelia.utaware1sp;

import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * ビューです。
 */
public class MyView extends SurfaceView implements android.view.SurfaceHolder.Callback {
    // ロードライブラリです。
    static {
        System.loadLibrary("native-lib");
    }

    public MyView() {
        super( MainActivity.gContext );

        mHasSurface = false;
        getHolder().addCallback( this );
    }

    // 横幅縦幅設定です。
    public void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        MainActivity.log( "MyView#onMeasure.\n" );

        // Ignores the parent's measure specs and always takes the real display size stored by
        // MainActivity.
        setMeasuredDimension( MainActivity.gScreenWidth, MainActivity.gScreenHeight );
    }

    // サーフェスが変更されました。
    public void surfaceChanged( SurfaceHolder holder, int format, int width, int height )
    {
        MainActivity.log( "MyView#surfaceChanged.\n" );
        MainActivity.log( "Width : " + width + " Height : " + height );
    }

    // サーフェスが生成されました。
    public void surfaceCreated( SurfaceHolder holder )
    {
        MainActivity.log( "MyView#surfaceCreated.\n" );

        // The thread is static, so it is created once per process, not once per view.
        if( mThread == null ) {
            MainActivity.log( "create MyThread." + "\n" );
            mThread = new MyThread( this );
            mThread.start();
        }

        // Gives the running thread the current view when the activity is active. run reads the
        // view only once, when it calls Run.
        if( MainActivity.isActive() ) {
            mThread.setView( this );
        }

        mHasSurface = true;

        // Called on every surface creation; MainActivity.onResume calls resumeSystem only when the
        // surface already exists.
        resumeSystem();
    }

    // サーフェスが破棄されました。
    public void surfaceDestroyed( SurfaceHolder holder )
    {
        MainActivity.log( "MyView#surfaceDestroyed.\n" );

        // Only clears the flag that MainActivity.onResume checks; native code gets no call here.
        mHasSurface = false;
    }

    // タッチイベントです。
    public boolean onTouchEvent( MotionEvent event )
    {
        int action = event.getActionMasked();
        // For ACTION_MOVE the action index is 0, so the move case reports every pointer itself.
        int index = event.getActionIndex();
        int id = event.getPointerId( index );
        float x = event.getX( index );
        float y = event.getY( index );

        switch( action ) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Coordinates are truncated toward zero, so 12.7 becomes 12. Pressed is 1 for down
                // and move, 0 for up.
                SetTouch( id, (int)x, (int)y, 1 );
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                for( int i = 0; i < event.getPointerCount(); ++i ) {
                    SetTouch( event.getPointerId( i ), (int)event.getX( i ), (int)event.getY( i ), 1 );
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                SetTouch( id, (int)x, (int)y, 0 );
            }
            break;
        }

        // Every touch is consumed, including cancel and other actions that send nothing to native
        // code.
        return true;
    }

    // サーフェスを持っているかです。
    public boolean hasSurface()
    {
        return mHasSurface;
    }

    // システムを再開します。
    public void resumeSystem()
    {
        Resume( getHolder().getSurface() );
    }

    // 解放します。
    public static void release()
    {
        MyThread.release();
    }

    // 再開します。
    public native void Resume( Object obj );
    // タッチです。
    public native void SetTouch( int id, int x, int y, int pressed );

    // スレッドです。
    private static MyThread mThread = null;
    // サーフェスを持っているかです。
    private boolean mHasSurface = false;
}
