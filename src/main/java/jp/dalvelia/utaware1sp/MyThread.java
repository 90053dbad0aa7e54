/*
 * Worker thread that MyView starts once. It mounts the main and patch OBB files, waiting on each,
 * then hands the surface, directories, asset manager, mounted OBB paths and processor count to
 * native Run. Its static methods manage one shared MyMediaPlayer, with mPlay tracking whether
 * playback was started. Static createThread starts named threads in a shared thread group. These
 * helpers are static, so they work without a MyThread instance.
 */
package jp.dalvelia.utaware1sp;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import java.io.File;

/**
 * スレッドです。
 */
public class MyThread extends Thread {
    // ロードライブラリです。
    static {
        System.loadLibrary("native-lib");
    }

    // スレッドグループです。
    private static ThreadGroup mThreadGroup = null;
    // プレイヤーです。
    private static MyMediaPlayer mMediaPlayer = null;
    // プレイ中かです。
    private static boolean mPlay = false;
    // Viewです。
    private MyView mView = null;

    public MyThread( MyView view )
    {
        mView = view;
        // Each new MyThread replaces the static group used by createThread.
        mThreadGroup = new ThreadGroup( "Threads" );
    }

    // OBBをマウントし、結果が出るまで待ちます。
    private void mountObb( String type, int version )
    {
        StorageManager storage = (StorageManager)MainActivity.gContext.getSystemService( Context.STORAGE_SERVICE );
        // Type main and version 1 give "<obb dir>/main.1.<package name>.obb".
        String rawPath =
            MainActivity.gContext.getObbDir().toString() + File.separator +
            type + "." +
            version + "." +
            MainActivity.gContext.getPackageName() + ".obb";
        // matches needs the whole string to be "patch" to use slot 1; any other type uses slot 0.
        int number  = type.matches( "patch" ) ? 1 : 0;
        try {
            storage.mountObb( rawPath, null, new MyOnObbStateChangeListener( number ) );
        } catch( IllegalArgumentException e ) {
            // A missing or unreadable file throws instead of reaching the listener. The path stays
            // null.
            MyOnObbStateChangeListener.gState[ number ] = OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT;
        }
        // Polls every 100 ms with no time limit until the listener or the catch above stores a
        // result. An interrupt is printed and waiting goes on.
        while( MyOnObbStateChangeListener.gState[ number ] == -1 ) {
            try {
                Thread.sleep( 100 );
            } catch( InterruptedException e ) {
                e.printStackTrace();
            }
        }
    }

    // 実行です。
    public void run()
    {
        File filesDir = MainActivity.gContext.getFilesDir();
        File externalDir = Environment.getExternalStorageDirectory();
        AssetManager assetManager = MainActivity.gContext.getAssets();

        // The main file is mounted and waited on before the patch file, so both slots are settled
        // before Run.
        mountObb( "main", 1 );
        mountObb( "patch", 1 );

        int processors = Runtime.getRuntime().availableProcessors();

        // Builds the app's folder under external storage, e.g. "<external
        // root>/Android/data/<package>/files".
        String external = externalDir.getAbsolutePath() + "/Android/data/" + MainActivity.gContext.getPackageName() + "/files";

        // システムを動作させてください。
        Run(
            mView.getHolder().getSurface(),
            filesDir.getAbsolutePath(),
            external,
            assetManager,
            MyOnObbStateChangeListener.gPath[0],
            MyOnObbStateChangeListener.gPath[1],
            processors
        );
    }

    // ビューを設定します。
    public void setView( MyView view )
    {
        mView = view;
    }

    // システムを動作させてください。
    public native void Run( Object objSurface, String filesPath, String external, Object objAssetManager, String obb0_path, String obb1_path, int processors );

    // メディアプレイヤーを開始します。
    public static void startMediaPlayer( String file, float volume, boolean loop, int name )
    {
        // Any player already running is stopped before it is replaced.
        if( mMediaPlayer != null ) {
            mMediaPlayer.stop();
        }

        mMediaPlayer = new MyMediaPlayer( name );
        mMediaPlayer.start( file, volume, loop );
        // mPlay turns true even if start failed inside MyMediaPlayer; pause and resume then reach
        // a player with no MediaPlayer and do nothing.
        mPlay = true;
    }

    // メディアプレイヤーを停止します。
    public static void stopMediaPlayer()
    {
        if( mMediaPlayer != null ) {
            mMediaPlayer.stop();
            mMediaPlayer = null;
            mPlay = false;
        }
    }

    // メディアプレイヤーをポーズします。
    public static void pauseMediaPlayer()
    {
        // Does nothing before startMediaPlayer or after stopMediaPlayer.
        if( mMediaPlayer != null && mPlay ) {
            mMediaPlayer.pause();
        }
    }

    // メディアプレイヤーを再開します。
    public static void resumeMediaPlayer()
    {
        if( mMediaPlayer != null && mPlay ) {
            mMediaPlayer.resume();
        }
    }

    // メディアプレイヤーの幅を取得します。
    public static int getMediaPlayerWidth()
    {
        return mMediaPlayer != null ? mMediaPlayer.getWidth() : 0;
    }

    // メディアプレイヤーの高さを取得します。
    public static int getMediaPlayerHeight()
    {
        return mMediaPlayer != null ? mMediaPlayer.getHeight() : 0;
    }

    // メディアプレイヤーを更新します。
    public static void updateMediaPlayer()
    {
        if( mMediaPlayer != null ) {
            mMediaPlayer.update();
        }
    }

    // メディアプレイヤーが動作中かです。
    public static boolean isPlayMediaPlayer()
    {
        return mMediaPlayer != null ? mMediaPlayer.isPlay() : false;
    }

    // メディアプレイヤーを解放します。
    public static void release()
    {
        if( mMediaPlayer != null ) {
            mMediaPlayer.stop();
            mMediaPlayer = null;
        }
    }

    // スレッドを作成します。
    public static void createThread( long arg, String string, int bytes  )
    {
        // bytes is the requested stack size, which the Java runtime may ignore. If no MyThread was
        // built, mThreadGroup is null and the thread joins the caller's group.
        new Thread( mThreadGroup, new MyRunnable( arg ), string, bytes ).start();
    }
}
