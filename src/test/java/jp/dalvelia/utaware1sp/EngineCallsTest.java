package jp.dalvelia.utaware1sp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * エンジンが呼ぶ動画とスレッドです。
 */
@RunWith( RobolectricTestRunner.class )
public class EngineCallsTest {

    @Test
    public void videoPlaysIntoATextureForTheEngine() throws Exception
    {
        // The host says what the file holds: 1 s of 640 x 360 video.
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // The listener runs for each MediaPlayer created from here on, so every player reports 640
        // x 360 and lands in players in creation order.
        ShadowMediaPlayer.setCreateListener( ( player, shadow ) -> {
            ReflectionHelpers.setField( shadow, "videoWidth", 640 );
            ReflectionHelpers.setField( shadow, "videoHeight", 360 );
            players.add( shadow );
        } );
        String file = TestHost.video( RuntimeEnvironment.getApplication(), 1000 );

        MyThread.startMediaPlayer( file, 0.5f, false, 3 );
        assertTrue( MyThread.isPlayMediaPlayer() );
        assertEquals( 640, MyThread.getMediaPlayerWidth() );
        assertEquals( 360, MyThread.getMediaPlayerHeight() );
        MyThread.pauseMediaPlayer();
        assertFalse( MyThread.isPlayMediaPlayer() );
        MyThread.resumeMediaPlayer();
        assertTrue( MyThread.isPlayMediaPlayer() );

        MyThread.updateMediaPlayer();
        ( (SurfaceTexture.OnFrameAvailableListener)players.get( 0 ).getOnCompletionListener() ).onFrameAvailable( null );
        shadowOf( getMainLooper() ).idleFor( Duration.ofMillis( 1000 ) );
        List<String> engine = TestHost.engine();
        assertEquals( 3, engine.size() );
        // Seventeen space-separated tokens are the command name plus 16 values, the size of a 4x4
        // matrix.
        assertEquals( 17, engine.get( 0 ).split( " " ).length );
        assertTrue( engine.get( 0 ).startsWith( "UpdateMediaPlayerMatrix " ) );
        assertEquals( Arrays.asList( "DecodeMediaPlayer", "EndMediaPlayer" ), engine.subList( 1, 3 ) );

        // A second start replaces the first player; stop ends the play.
        MyThread.startMediaPlayer( file, 0.5f, false, 3 );
        // The first player reaching END shows the second start released it rather than leaving two
        // players open.
        assertEquals( ShadowMediaPlayer.State.END, players.get( 0 ).getState() );
        assertTrue( MyThread.isPlayMediaPlayer() );
        MyThread.stopMediaPlayer();
        assertFalse( MyThread.isPlayMediaPlayer() );

        // A player started again still has its matrix for update.
        MyMediaPlayer player = new MyMediaPlayer( 3 );
        player.start( file, 0.5f, false );
        player.start( file, 0.5f, false );
        player.update();
        // Index 3 is the first line after the three checked above, so the test expects the second
        // MyThread start, the stop and both starts here to log nothing to the engine.
        assertTrue( TestHost.engine().get( 3 ).startsWith( "UpdateMediaPlayerMatrix " ) );
    }

    @Test
    public void videoThatCannotBeOpenedDoesNotPlay()
    {
        Context context = RuntimeEnvironment.getApplication();
        // No file exists at this path, so the start must fail without playing and leave the size
        // at 0 x 0.
        MyThread.startMediaPlayer( new File( context.getCacheDir(), "none.mp4" ).getPath(), 1.0f, false, 3 );
        assertFalse( MyThread.isPlayMediaPlayer() );
        assertEquals( 0, MyThread.getMediaPlayerWidth() );
        assertEquals( 0, MyThread.getMediaPlayerHeight() );
    }

    @Test
    public void createThreadEntersTheEngineOnANewThread() throws Exception
    {
        MyThread.createThread( 42, "engine-thread", 1 << 16 );
        // The thread is found by its name and joined for up to 10 s so that its log line is
        // written before the assert; if it has already ended, nothing is joined.
        for( Thread thread : Thread.getAllStackTraces().keySet() ) {
            if( thread.getName().equals( "engine-thread" ) ) {
                thread.join( 10000 );
            }
        }
        assertEquals( Arrays.asList( "ThreadEntry 42" ), TestHost.engine() );
    }
}
