/*
 * Checks how OBB mount results are recorded, and that activity lifecycle steps reach the engine.
 * setUp builds MainActivity with frames paused and an external directory present, and keeps the
 * controller so tests can pause, resume, stop and destroy it. MyOnObbStateChangeListener writes
 * into static gState and gPath arrays at the index it was built with, which is how the tests read
 * the results.
 */
package jp.dalvelia.utaware1sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * OBB のマウント結果と、ライフサイクルです。
 */
@RunWith( RobolectricTestRunner.class )
public class LifecycleTest {
    private ActivityController<MainActivity> mController = null;
    private MainActivity mMain = null;

    @Before
    public void setUp()
    {
        ShadowChoreographer.setPaused( true );
        ShadowEnvironment.addExternalDir( "sdcard" );
        mController = Robolectric.buildActivity( MainActivity.class ).setup();
        mMain = mController.get();
    }

    @Test
    public void alreadyMountedResolvesThePathAndAFailedMountLeavesItNull() throws Exception
    {
        StorageManager storage = mMain.getSystemService( StorageManager.class );
        File obb = new File( mMain.getObbDir(), "main.1.jp.dalvelia.utaware1sp.obb" );
        Files.write( obb.toPath(), new byte[ 512 ] );
        // The first mount succeeds, and listener 0 stores the mounted folder in gPath[0].
        storage.mountObb( obb.getPath(), null, new MyOnObbStateChangeListener( 0 ) );
        String mounted = MyOnObbStateChangeListener.gPath[ 0 ];
        assertNotNull( mounted );

        // The stub mount service answers a second mount of the same file with
        // ERROR_ALREADY_MOUNTED; the listener still records MOUNTED and the same folder.
        storage.mountObb( obb.getPath(), null, new MyOnObbStateChangeListener( 0 ) );
        assertEquals( OnObbStateChangeListener.MOUNTED, MyOnObbStateChangeListener.gState[ 0 ] );
        assertEquals( mounted, MyOnObbStateChangeListener.gPath[ 0 ] );

        // A failed mount is fed to listener 1 directly, which keeps the error code and leaves its
        // path null.
        new MyOnObbStateChangeListener( 1 ).onObbStateChange( obb.getPath(), OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT );
        assertEquals( OnObbStateChangeListener.ERROR_COULD_NOT_MOUNT, MyOnObbStateChangeListener.gState[ 1 ] );
        assertNull( MyOnObbStateChangeListener.gPath[ 1 ] );
    }

    @Test
    public void lifecycleReachesTheEngine() throws Exception
    {
        MyView view = (MyView)( (ViewGroup)mMain.findViewById( android.R.id.content ) ).getChildAt( 0 );
        // The surface must exist first, since a resume after the surface is destroyed gives no
        // engine line.
        TestHost.surface( view, true );

        ShadowLog.clear();
        mController.pause();
        assertEquals( Arrays.asList( "Pause" ), TestHost.engine() );
        mController.resume();
        assertEquals( Arrays.asList( "Pause", "Resume null" ), TestHost.engine() );

        // A destroyed surface is not resumed by onResume.
        mController.pause();
        TestHost.surface( view, false );
        ShadowLog.clear();
        mController.resume();
        assertEquals( Collections.emptyList(), TestHost.engine() );

        // onDestroy ends the frames, destroys the engine and releases the video player.
        MyThread.startMediaPlayer( TestHost.video( mMain, 60000 ), 1.0f, false, 1 );
        assertTrue( MyThread.isPlayMediaPlayer() );
        mController.pause().stop().destroy();
        assertEquals( Arrays.asList( "Pause", "Destroy" ), TestHost.engine() );
        assertFalse( MyThread.isPlayMediaPlayer() );
        TestHost.frames( 3 );
        // Frames after destroy log nothing, so the frame callbacks have ended.
        assertEquals( Arrays.asList( "Pause", "Destroy" ), TestHost.engine() );
    }
}
