package jp.dalvelia.utaware1sp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/**
 * テストでホストが受け持つ部分です: the engine stand-in's log lines and the frame clock.
 */
final class TestHost {

    // エンジンの代役 (stubs/native-lib.c) が記録した行です。
    static List<String> engine()
    {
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
            shadowOf( getMainLooper() ).idleFor( Duration.ofMillis( 17 ) );
        }
    }
}
