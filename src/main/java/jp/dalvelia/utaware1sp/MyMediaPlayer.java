/*
 * Plays a video file into a SurfaceTexture built on an external texture name supplied by the
 * caller. The player renders into a Surface wrapping that texture. Each new frame calls native
 * DecodeMediaPlayer, and the end of playback calls native EndMediaPlayer. update latches the
 * newest frame and passes its 4x4 transform matrix to native code. Most public methods are
 * synchronized on the instance, so the frame listener, update and stop do not overlap.
 */
package jp.dalvelia.utaware1sp;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

import java.io.FileInputStream;

/**
 * メディアプレイヤーです。
 */
public class MyMediaPlayer implements SurfaceTexture.OnFrameAvailableListener, MediaPlayer.OnCompletionListener  {
    // ロードライブラリです。
    static {
        System.loadLibrary("native-lib");
    }

    // 外部テクスチャー名です。
    private int mName = 0;
    // メディアプレイヤーです。
    private MediaPlayer mMediaPlayer = null;
    // サーフェス表面テクスチャです。
    private SurfaceTexture mSurfaceTexture = null;
    // サーフェスです。
    private Surface mSurface = null;
    // マトリクスです。
    private float[] mMatrix = null;

    public MyMediaPlayer( int name )
    {
        // The SurfaceTexture constructor takes this as the name of the texture object that frames
        // are streamed into.
        mName = name;
        mMediaPlayer = null;
        mSurfaceTexture = null;
        mMatrix = new float[ 16 ];
    }

    // フレーム有効です。
    public synchronized void onFrameAvailable( SurfaceTexture texture ) {
        // Frame notifications can arrive on another thread; synchronized keeps them from running
        // during update or stop.
        DecodeMediaPlayer();
    }

    // コンプリーションです。
    public void onCompletion( MediaPlayer mp ) {
        EndMediaPlayer();
    }

    // デコード直前です。
    public native void DecodeMediaPlayer();
    // デコード終わりです。
    public native void EndMediaPlayer();
    // マトリクス更新です。
    public native void UpdateMediaPlayerMatrix( float[] values );

    // サーフェスです。
    private void setSurface()
    {
        // Rebuilds both the texture and its Surface and points the player at the new one. Used by
        // start and by update after a failed frame update, and needs a non-null player.
        if( mSurfaceTexture != null ) {
            mSurfaceTexture.release();
        }

        mSurfaceTexture = new SurfaceTexture( mName );
        mSurfaceTexture.setOnFrameAvailableListener( this );

        if( mSurface != null ) {
            mSurface.release();
        }

        mSurface = new Surface( mSurfaceTexture );
        mMediaPlayer.setSurface( mSurface );
    }

    // 開始です。
    public void start( String file, float volume, boolean loop )
    {
        // Releases any earlier player, texture and surface first, so one instance plays one file
        // at a time.
        stop();
        // stop drops the matrix, so the new video gets its own for update.
        mMatrix = new float[ 16 ];

        try {
            mMediaPlayer = new MediaPlayer();
            // With setDataSource(FileDescriptor) the caller closes the descriptor, and it can be
            // closed once the call returns or throws.
            try( FileInputStream fis = new FileInputStream( file ) ) {
                mMediaPlayer.setDataSource( fis.getFD() );
            }

            setSurface();

            // prepare blocks until the file is ready. It runs after the output surface is set.
            mMediaPlayer.prepare();
            mMediaPlayer.setOnCompletionListener( this );
            mMediaPlayer.setScreenOnWhilePlaying( true );
            mMediaPlayer.setVolume( volume, volume );
            mMediaPlayer.setLooping( loop );
            mMediaPlayer.start();
        } catch( Exception e ) {
            // After a failure, the player is released, the getters return 0 and isPlay returns
            // false.
            if( mMediaPlayer != null ) {
                mMediaPlayer.release();
            }
            mMediaPlayer = null;

            Log.e( "Tag", e.getMessage(), e );
        }
    }

    // 停止です。
    public synchronized void stop()
    {
        if( mMediaPlayer != null ) {
            mMediaPlayer.stop();
            // The player is stopped, reset and released before the objects it drew into are
            // released.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;

            if( mSurfaceTexture != null ) {
                mSurfaceTexture.release();
            }
            mSurfaceTexture = null;

            if( mSurface != null ) {
                mSurface.release();
            }
            mSurface = null;

            mMatrix = null;
        }
    }

    // ポーズです。
    public synchronized void pause()
    {
        if( mMediaPlayer != null ) {
            mMediaPlayer.pause();
        }
    }

    // 再開です。
    public synchronized void resume()
    {
        if( mMediaPlayer != null ) {
            mMediaPlayer.start();
        }
    }

    // 幅です。
    public synchronized int getWidth()
    {
        return mMediaPlayer != null ? mMediaPlayer.getVideoWidth() : 0;
    }

    // 高さです。
    public synchronized int getHeight()
    {
        return mMediaPlayer != null ? mMediaPlayer.getVideoHeight() : 0;
    }

    // 更新です。
    public synchronized void update()
    {
        try {
            // updateTexImage latches the newest frame into the texture and must run on a thread
            // whose current GL context owns that texture. If it throws, a new texture and surface
            // are built. The matrix below then comes from the new texture.
            mSurfaceTexture.updateTexImage();
        } catch ( Exception e ) {
            setSurface();

            Log.e( "Tag", e.getMessage(), e );
        }

        // Fills mMatrix with 16 floats, the column-major transform for texture coordinates of the
        // latched frame.
        mSurfaceTexture.getTransformMatrix( mMatrix );
        UpdateMediaPlayerMatrix( mMatrix );
    }

    // プレイ中かです。
    public synchronized boolean isPlay()
    {
        // Returns false both when nothing was started and after start failed.
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }
}
