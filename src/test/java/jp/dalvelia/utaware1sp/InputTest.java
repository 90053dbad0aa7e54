package jp.dalvelia.utaware1sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

/**
 * パッド、キー、スティック、タッチです。
 */
@RunWith( RobolectricTestRunner.class )
public class InputTest {
    /**
     * Device ids for the two plugged devices; the key and motion events carry these ids so the
     * host can tell a pad from a keyboard.
     */
    private static final int PAD = 5;
    private static final int KEYBOARD = 6;
    /**
     * The ten axes in the order the engine line is expected to list them; the stick test gives
     * axis i the value (i + 1) / 10.
     */
    private static final int[] AXES = {
        MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RX,
        MotionEvent.AXIS_RY, MotionEvent.AXIS_RZ, MotionEvent.AXIS_LTRIGGER,
        MotionEvent.AXIS_RTRIGGER, MotionEvent.AXIS_BRAKE, MotionEvent.AXIS_GAS };
    private MainActivity mMain = null;

    @Before
    public void setUp()
    {
        // With the Choreographer paused, frames run only when TestHost.frames advances the clock.
        ShadowChoreographer.setPaused( true );
        mMain = Robolectric.buildActivity( MainActivity.class ).setup().get();
        // The pad's product 0x1234 and vendor 0x5678 show up joined as 0x12345678 in the VSynch
        // line checked below.
        plug( PAD, InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK, 0x1234, 0x5678 );
        plug( KEYBOARD, InputDevice.SOURCE_KEYBOARD, 0x0001, 0x0002 );
        TestHost.frames( 1 );
        // Clearing drops the Create and first VSynch lines that setup logged.
        ShadowLog.clear();
    }

    private void plug( int id, int sources, int productId, int vendorId )
    {
        InputDevice device = new InputDevice.Builder().setId( id ).setName( "device" + id )
            .setSources( sources ).setProductId( productId ).setVendorId( vendorId ).build();
        shadowOf( mMain.getSystemService( InputManager.class ) ).addInputDevice( device );
    }

    @Test
    public void framesListThePadsOnly()
    {
        TestHost.frames( 1 );
        shadowOf( mMain.getSystemService( InputManager.class ) ).removeInputDevice( PAD );
        TestHost.frames( 1 );
        // With the pad plugged the frame line carries 0x12345678 (305419896) and a 1; once it is
        // removed the line is just "VSynch 0".
        assertEquals( Arrays.asList( "VSynch " + 0x12345678 + " 1", "VSynch 0" ), TestHost.engine() );
    }

    private void key( int action, int keyCode, int deviceId )
    {
        mMain.dispatchKeyEvent( new KeyEvent( 0, 0, action, keyCode, 0, 0, deviceId, 0 ) );
    }

    @Test
    public void keysGoToTheEngineAndTheSuperclass()
    {
        key( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, PAD );
        key( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, PAD );
        key( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, KEYBOARD );
        // The engine does not take Back, so the superclass finishes the activity.
        key( KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, PAD );
        key( KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, PAD );
        // KEYCODE_BUTTON_A is 96 and KEYCODE_BACK is 4; the last field is 1 for down and 0 for up,
        // and the keyboard's key is still sent but with -1 in place of the pad's 0.
        assertEquals( Arrays.asList( "Key 0 96 1", "Key 0 96 0", "Key -1 96 1", "Key 0 4 1", "Key 0 4 0" ), TestHost.engine() );
        assertTrue( mMain.isFinishing() );
    }

    @Test
    public void padSticksGiveTenAxesInOrder()
    {
        for( int deviceId : new int[] { PAD, KEYBOARD } ) {
            MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
            MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
            for( int i = 0; i < AXES.length; ++i ) {
                // Axis i gets (i + 1) / 10, so X is 0.1 and GAS, the tenth, is 1.0.
                coords.setAxisValue( AXES[ i ], ( i + 1 ) / 10.0f );
            }
            mMain.dispatchGenericMotionEvent( MotionEvent.obtain( 0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] { properties }, new MotionEvent.PointerCoords[] { coords },
                0, 0, 1, 1, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0 ) );
        }
        // Only the pad's event reaches the engine; the same motion from the keyboard device logs
        // nothing.
        assertEquals( Arrays.asList( "SetAnalog 0 0.1 0.2 0.3 0.4 0.5 0.6 0.7 0.8 0.9 1" ), TestHost.engine() );
    }

    private void touch( MyView view, int action, float... xy )
    {
        // The varargs are x, y pairs, so four floats make two pointers; pointer i gets id i.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ count ];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ count ];
        for( int i = 0; i < count; ++i ) {
            properties[ i ] = new MotionEvent.PointerProperties();
            properties[ i ].id = i;
            properties[ i ].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[ i ] = new MotionEvent.PointerCoords();
            coords[ i ].x = xy[ i * 2 ];
            coords[ i ].y = xy[ i * 2 + 1 ];
        }
        view.dispatchTouchEvent( MotionEvent.obtain( 0, 0, action, count, properties, coords,
            0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0 ) );
    }

    @Test
    public void touchesGivePointerIdsAndIntCoordinates()
    {
        MyView view = (MyView)( (ViewGroup)mMain.findViewById( android.R.id.content ) ).getChildAt( 0 );
        // ACTION_POINTER_INDEX_SHIFT is 8, so this is 256, putting pointer index 1 into the
        // action's index bits.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch( view, MotionEvent.ACTION_DOWN, 10.7f, 20.2f );
        touch( view, MotionEvent.ACTION_POINTER_DOWN | second, 10.7f, 20.2f, 30.9f, 40.5f );
        touch( view, MotionEvent.ACTION_MOVE, 11.5f, 21.5f, 30.9f, 40.5f );
        touch( view, MotionEvent.ACTION_POINTER_UP | second, 11.5f, 21.5f, 30.9f, 40.5f );
        touch( view, MotionEvent.ACTION_UP, 11.5f, 21.5f );
        // Coordinates are cut to ints, not rounded: 10.7 gives 10 and 30.9 gives 30. A pointer
        // down logs only the new pointer, a move logs every pointer, and a pointer up or up logs
        // the lifted pointer with 0.
        assertEquals( Arrays.asList( "SetTouch 0 10 20 1", "SetTouch 1 30 40 1", "SetTouch 0 11 21 1",
            "SetTouch 1 30 40 1", "SetTouch 1 30 40 0", "SetTouch 0 11 21 0" ), TestHost.engine() );
    }
}
