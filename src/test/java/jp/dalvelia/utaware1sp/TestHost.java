package jp.dalvelia.utaware1sp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * テストでホストが受け持つ部分です: the engine stand-in's log lines and the frame clock.
 */
final class TestHost {

    // エンジンの代役 (stubs/native-lib.c) が記録した行です。
    static List<String> engine()
    {
        // Messages are read in logged order, and ShadowLog.clear empties what this returns.
        List<String> lines = new ArrayList<String>();
        for( ShadowLog.LogItem item : ShadowLog.getLogsForTag( "native-lib" ) ) {
            lines.add( item.msg );
        }
        return lines;
    }

    // 時計を一フレームずつ進めます (ShadowChoreographer.setPaused( true ) のとき)。
    static void frames( int count )
    {
        for( int i = 0; i < count; ++i ) {
            // 17 ms is about one frame at 60 Hz, so each step runs one frame's callbacks.
            shadowOf( getMainLooper() ).idleFor( Duration.ofMillis( 17 ) );
        }
    }

    // ホストとしてサーフェスを作るか壊し、エンジンのスレッドが終わるまで待ちます。
    static void surface( MyView view, boolean created ) throws InterruptedException
    {
        SurfaceHolder holder = view.getHolder();
        // The callbacks registered on the fake holder are called directly, as the platform would
        // on surface creation or destruction.
        for( SurfaceHolder.Callback callback : Shadow.<ShadowSurfaceView>extract( view ).getFakeSurfaceHolder().getCallbacks() ) {
            if( created ) {
                callback.surfaceCreated( holder );
            } else {
                callback.surfaceDestroyed( holder );
            }
        }
        // Each running MyThread is joined for up to 10 s so that its engine lines are logged
        // before the caller reads them.
        for( Thread thread : Thread.getAllStackTraces().keySet() ) {
            if( thread instanceof MyThread ) {
                thread.join( 10000 );
            }
        }
    }

    // ホストが長さを知っている動画ファイルを作ります。
    static String video( Context context, int durationMs ) throws IOException
    {
        File file = new File( context.getCacheDir(), "movie.mp4" );
        Files.write( file.toPath(), new byte[ 64 ] );
        // The provider is global: every later player, for any source, reports durationMs with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider( source -> new ShadowMediaPlayer.MediaInfo( durationMs, 0 ) );
        return file.getPath();
    }
}
