/*
 * Runs a Choreographer frame callback that, on each display frame, rebuilds the list of connected
 * gamepads and joysticks and passes their product and vendor ids to native VSynch. The callback
 * then posts itself again. The static device list it leaves is what MainActivity uses to map input
 * events to controller positions.
 */
package jp.dalvelia.utaware1sp;

import android.view.Choreographer;
import android.view.InputDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Choreographerです。
 */
public class MyChoreographer implements Choreographer.FrameCallback {
    // ロードライブラリです。
    static {
        System.loadLibrary("native-lib");
    }

    // 入力デバイスです。
    public static List<Integer> gDeviceID = null;

    public MyChoreographer( )
    {
        // getInstance returns the choreographer of the calling thread. MainActivity builds this
        // object in onCreate, so doFrame runs on the main thread, the same thread that reads
        // gDeviceID for key events.
        mChoreographer = Choreographer.getInstance();
    }

    // フレームです。
    public void doFrame( long frameTimeNanos )
    {
        // デバイスIDを取得です。
        int[] deviceID = InputDevice.getDeviceIds();

        // A fresh list replaces the static one every frame, so an unplugged controller drops out
        // and positions can shift.
        gDeviceID = new ArrayList<Integer>();
        List<Integer> controlID = new ArrayList<Integer>();

        for( int i = 0; i < deviceID.length; ++i ) {
            InputDevice device = InputDevice.getDevice( deviceID[ i ] );
            // A device unplugged since getDeviceIds gives null and is left out.
            if( device == null ) {
                continue;
            }
            int sources = device.getSources();
            // A source must include every bit of the gamepad or joystick class to count.
            if( ( ( sources & InputDevice.SOURCE_GAMEPAD ) == InputDevice.SOURCE_GAMEPAD ) ||
                ( ( sources & InputDevice.SOURCE_JOYSTICK ) == InputDevice.SOURCE_JOYSTICK ) ) {
                gDeviceID.add( deviceID[ i ] );
                int value = device.getProductId();
                // Product id goes in the high 16 bits and vendor id in the low 16. Product 0x1234
                // with vendor 0x5678 gives 0x12345678; the mask stops a negative vendor id from
                // filling the high half.
                value <<= 16;
                value |= device.getVendorId() & 0xffff;
                controlID.add( value );
            }
        }

        int[] deviceName = new int[ controlID.size() ];
        for( int i = 0; i < controlID.size(); ++i ) {
            deviceName[ i ] = controlID.get( i );
        }

        // Entry i here belongs to the device at position i of gDeviceID.
        VSynch( deviceName, deviceName.length );

        // 再登録.
        mChoreographer.postFrameCallback( this );
    }

    // 開始します。
    public void start()
    {
        // A posted frame callback fires once, which is why doFrame posts itself again.
        mChoreographer.postFrameCallback( this );
    }

    // 停止します。
    public void stop()
    {
        mChoreographer.removeFrameCallback( this );
    }

    // 垂直同期信号です
    public native void VSynch( int[] deviceName, int size );

    // Choreographerです。
    private Choreographer mChoreographer = null;
}
