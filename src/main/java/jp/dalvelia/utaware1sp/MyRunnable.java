/*
 * Wraps a native-supplied long in a Runnable and passes it back to native ThreadEntry when a
 * thread runs it.
 */
package jp.dalvelia.utaware1sp;

/**
 * ランナブルです。
 */
public class MyRunnable implements Runnable {
    static {
        System.loadLibrary("native-lib");
    }

    // 引数です。
    private long mArg = 0;

    public MyRunnable( long arg ) {
        mArg = arg;
    }

    @Override
    public void run() {
        ThreadEntry( mArg );
    }

    public native void ThreadEntry( long arg );
}
