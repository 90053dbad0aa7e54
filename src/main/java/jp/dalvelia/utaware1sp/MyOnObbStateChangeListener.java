/*
 * Receives the results of OBB mount requests into two static slots, 0 for the main file and 1 for
 * the patch file. A state of -1 marks a slot as pending. MyThread polls that value until this
 * listener or its own error path replaces it.
 */
package jp.dalvelia.utaware1sp;

import android.content.Context;
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

/**
 * OBBステータスが変化したときに、呼び出されるリスナークラスです。
 */
public class MyOnObbStateChangeListener extends OnObbStateChangeListener {
    // OBBパスです。
    public static String[] gPath = new String[2];
    // OBBステータスです。
    public static int[] gState = new int[2];

    public MyOnObbStateChangeListener( int no )
    {
        mNo = no;

        // Clears the slot before the mount request, so an old result cannot end the wait early.
        gPath[ mNo ] = null;
        gState[ mNo ] = -1;
    }

    public void onObbStateChange( String path, int state )
    {
        MainActivity.log( "obb" + mNo + " state : " + state );

        // マウント済みはマウント成功として扱います。
        if( state == OnObbStateChangeListener.ERROR_ALREADY_MOUNTED ) {
            state = OnObbStateChangeListener.MOUNTED;
        }

        if( state == OnObbStateChangeListener.MOUNTED ) {
            StorageManager storage = (StorageManager)MainActivity.gContext.getSystemService( Context.STORAGE_SERVICE );
            // The mounted path comes from StorageManager using the raw OBB path the callback
            // received.
            gPath[ mNo ] = storage.getMountedObbPath( path );
        }

        // Written after the path, so by the time a waiting loop sees a result, the path step has
        // already run.
        gState[ mNo ] = state;
    }

    private int mNo = 0;
}
