/*
 * Walks the app from the launcher intent to a running engine and checks each step. The splash must
 * start MainActivity after exactly 500 ms with its fade animations, and MainActivity must log
 * Create, fill the real display with MyView and log one VSynch per frame. Creating the surface
 * then has to mount the main OBB and log Run from MyThread, and a second surface creation must log
 * only Resume. Logs are printed to standard output as they are made.
 */
package jp.dalvelia.utaware1sp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * アプリの起動です: the app starts as a phone's launcher starts it, and its log and the engine
 * stand-in's log are printed. README names this class as the start.
 */
@RunWith( RobolectricTestRunner.class )
public class LaunchTest {

    @Test
    public void launcherOpensSplashThenMainAndStartsTheEngine() throws Exception
    {
        ShadowLog.stream = System.out;
        // Frames run only when the test advances the clock, so the five frames below give exactly
        // five VSynch lines.
        ShadowChoreographer.setPaused( true );

        // The launcher intent opens the splash, which starts MainActivity 500 ms later.
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage( app.getPackageName() );
        assertEquals( SplashActivity.class.getName(), launch.getComponent().getClassName() );
        SplashActivity splash = Robolectric.buildActivity( SplashActivity.class, launch ).setup().get();
        ShadowActivity shadowSplash = shadowOf( splash );

        // At 499 ms nothing has started yet, and one more millisecond starts MainActivity, so the
        // delay is 500 ms, not merely at least that.
        shadowOf( getMainLooper() ).idleFor( Duration.ofMillis( 499 ) );
        assertNull( shadowSplash.peekNextStartedActivity() );
        shadowOf( getMainLooper() ).idleFor( Duration.ofMillis( 1 ) );
        Intent started = shadowSplash.getNextStartedActivity();
        assertEquals( MainActivity.class.getName(), started.getComponent().getClassName() );
        assertTrue( splash.isFinishing() );
        assertEquals( R.anim.mainfadein, shadowSplash.getPendingTransitionEnterAnimationResourceId() );
        assertEquals( R.anim.splashfadeout, shadowSplash.getPendingTransitionExitAnimationResourceId() );

        // MainActivity creates the engine, sizes MyView to the real display and runs frames.
        MainActivity main = Robolectric.buildActivity( MainActivity.class, started ).setup().get();
        TestHost.frames( 5 );

        List<String> engine = TestHost.engine();
        // The first engine line is Create with the app's files directory.
        assertEquals( "Create " + main.getFilesDir().getAbsolutePath(), engine.get( 0 ) );
        Point real = new Point();
        main.getWindowManager().getDefaultDisplay().getRealSize( real );
        View view = ( (ViewGroup)main.findViewById( android.R.id.content ) ).getChildAt( 0 );
        assertTrue( view instanceof MyView );
        assertEquals( real.x, view.getMeasuredWidth() );
        assertEquals( real.y, view.getMeasuredHeight() );
        // No pad is plugged, so each of the five frames logs "VSynch 0".
        assertEquals( Collections.nCopies( 5, "VSynch 0" ), engine.subList( 1, engine.size() ) );

        // The surface starts MyThread once; it mounts the main OBB (no patch) and runs the
        // engine, and the view resumes it.
        ShadowEnvironment.addExternalDir( "sdcard" );
        // The OBB name is main, version 1, then the package name; the stub mount service only
        // needs the file to exist, so 512 zero bytes are enough.
        File obb = new File( main.getObbDir(), "main.1." + main.getPackageName() + ".obb" );
        Files.write( obb.toPath(), new byte[ 512 ] );
        ShadowLog.clear();
        TestHost.surface( (MyView)view, true );
        String mounted = main.getSystemService( StorageManager.class ).getMountedObbPath( obb.getPath() );
        assertNotNull( mounted );
        String run = "Run null " + main.getFilesDir().getAbsolutePath() + " " + Environment.getExternalStorageDirectory() +
            "/Android/data/jp.dalvelia.utaware1sp/files object " + mounted + " null " +
            Runtime.getRuntime().availableProcessors();
        List<String> threadLines = TestHost.engine();
        // Resume and Run come from different threads and can arrive in either order, so the lines
        // are sorted before comparing.
        Collections.sort( threadLines );
        assertEquals( Arrays.asList( "Resume null", run ), threadLines );

        ShadowLog.clear();
        // A second surface creation only resumes; the engine's Run is not logged again.
        TestHost.surface( (MyView)view, true );
        assertEquals( Arrays.asList( "Resume null" ), TestHost.engine() );
    }
}
