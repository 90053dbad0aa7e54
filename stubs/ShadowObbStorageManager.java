/*
 * OBB をマウントする端末のサービスの代役です: a plain stand-in for the device's OBB mount service,
 * which Robolectric does not have. A Robolectric shadow of StorageManager, registered for all runs
 * in robolectric.properties. It mounts nothing: a file that exists gets a folder of its own. A
 * missing file throws, as the platform's mountObb does.
 */
import android.os.storage.OnObbStateChangeListener;
import android.os.storage.StorageManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageManager;

@Implements( StorageManager.class )
public class ShadowObbStorageManager extends ShadowStorageManager {
    // マウントしたファイルと、そのフォルダーです。
    private final Map<String, String> mMounted = new HashMap<String, String>();

    // マウントして、結果をリスナーに返します。
    @Implementation
    protected boolean mountObb( String rawPath, String key, OnObbStateChangeListener listener )
    {
        int state;
        synchronized( mMounted ) {
            File file = new File( rawPath );
            if( !file.isFile() ) {
                throw new IllegalArgumentException( "OBB file does not exist: " + rawPath );
            } else if( mMounted.containsKey( rawPath ) ) {
                state = OnObbStateChangeListener.ERROR_ALREADY_MOUNTED;
            } else {
                File folder = new File( RuntimeEnvironment.getApplication().getCacheDir(), "obb/" + file.getName() );
                folder.mkdirs();
                mMounted.put( rawPath, folder.getAbsolutePath() );
                state = OnObbStateChangeListener.MOUNTED;
            }
        }
        listener.onObbStateChange( rawPath, state );
        return true;
    }

    // マウントしたフォルダーです。
    @Implementation
    protected String getMountedObbPath( String rawPath )
    {
        synchronized( mMounted ) {
            return mMounted.get( rawPath );
        }
    }
}
