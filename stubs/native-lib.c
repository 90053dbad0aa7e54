/*
 * native-lib の代役です (stand-in for the game's native engine, which is not rebuilt here).
 *
 * Each native method of the Java shell only logs one line through android.util.Log.i with the
 * tag "native-lib": the method's name, then its arguments separated by single spaces (ints in
 * decimal, floats as %g, strings as they are or "null", other objects as "object" or "null",
 * arrays as their elements in order). Key and SetAnalog return false. Nothing is drawn, and
 * nothing calls back into Java but the log.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define LINE_SIZE 4096

// 一行のログです。
typedef struct {
    char text[ LINE_SIZE ];
    size_t length;
} Line;

static void start( Line* line, const char* name )
{
    snprintf( line->text, LINE_SIZE, "%s", name );
    line->length = strlen( line->text );
}

static void add( Line* line, const char* value )
{
    if( line->length < LINE_SIZE - 1 ) {
        snprintf( line->text + line->length, LINE_SIZE - line->length, " %s", value );
        line->length = strlen( line->text );
    }
}

static void addInt( Line* line, long long value )
{
    char text[ 32 ];
    snprintf( text, sizeof( text ), "%lld", value );
    add( line, text );
}

static void addFloat( Line* line, double value )
{
    char text[ 32 ];
    snprintf( text, sizeof( text ), "%g", value );
    add( line, text );
}

static void addString( JNIEnv* env, Line* line, jstring value )
{
    if( value == NULL ) {
        add( line, "null" );
        return;
    }
    const char* text = ( *env )->GetStringUTFChars( env, value, NULL );
    add( line, text );
    ( *env )->ReleaseStringUTFChars( env, value, text );
}

static void addObject( Line* line, jobject value )
{
    add( line, value != NULL ? "object" : "null" );
}

static void addInts( JNIEnv* env, Line* line, jintArray values )
{
    if( values == NULL ) {
        add( line, "null" );
        return;
    }
    jsize count = ( *env )->GetArrayLength( env, values );
    jint* items = ( *env )->GetIntArrayElements( env, values, NULL );
    for( jsize i = 0; i < count; ++i ) {
        addInt( line, items[ i ] );
    }
    ( *env )->ReleaseIntArrayElements( env, values, items, JNI_ABORT );
}

static void addFloats( JNIEnv* env, Line* line, jfloatArray values )
{
    if( values == NULL ) {
        add( line, "null" );
        return;
    }
    jsize count = ( *env )->GetArrayLength( env, values );
    jfloat* items = ( *env )->GetFloatArrayElements( env, values, NULL );
    for( jsize i = 0; i < count; ++i ) {
        addFloat( line, items[ i ] );
    }
    ( *env )->ReleaseFloatArrayElements( env, values, items, JNI_ABORT );
}

// android.util.Log.i( "native-lib", line ) を呼びます。
static void finish( JNIEnv* env, Line* line )
{
    jclass log = ( *env )->FindClass( env, "android/util/Log" );
    if( log == NULL ) {
        return;
    }
    jmethodID info = ( *env )->GetStaticMethodID( env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I" );
    if( info != NULL ) {
        jstring tag = ( *env )->NewStringUTF( env, "native-lib" );
        jstring msg = ( *env )->NewStringUTF( env, line->text );
        ( *env )->CallStaticIntMethod( env, log, info, tag, msg );
        ( *env )->DeleteLocalRef( env, tag );
        ( *env )->DeleteLocalRef( env, msg );
    }
    ( *env )->DeleteLocalRef( env, log );
}

// MainActivity です。
JNIEXPORT jboolean JNICALL Java_jp_dalvelia_utaware1sp_MainActivity_Key( JNIEnv* env, jobject self, jint index, jint keyCode, jint action )
{
    Line line;
    start( &line, "Key" );
    addInt( &line, index );
    addInt( &line, keyCode );
    addInt( &line, action );
    finish( env, &line );
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_jp_dalvelia_utaware1sp_MainActivity_SetAnalog( JNIEnv* env, jobject self, jint index, jfloatArray value )
{
    Line line;
    start( &line, "SetAnalog" );
    addInt( &line, index );
    addFloats( env, &line, value );
    finish( env, &line );
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_jp_dalvelia_utaware1sp_MainActivity_Create( JNIEnv* env, jobject self, jstring filesPath )
{
    Line line;
    start( &line, "Create" );
    addString( env, &line, filesPath );
    finish( env, &line );
}

JNIEXPORT void JNICALL Java_jp_dalvelia_utaware1sp_MainActivity_Pause( JNIEnv* env, jobject self )
{
    Line line;
    start( &line, "Pause" );
    finish( env, &line );
}

JNIEXPORT void JNICALL Java_jp_dalvelia_utaware1sp_MainActivity_Destroy( JNIEnv* env, jobject self )
{
    Line line;
    start( &line, "Destroy" );
    finish( env, &line );
}

// MyView です。
JNIEXPORT void JNICALL Java_jp_dalvelia_utaware1sp_MyView_Resume( JNIEnv* env, jobject self, jobject obj )
{
    Line line;
    start( &line, "Resume" );
    addObject( &line, obj );
    finish( env, &line );
}

JNIEXPORT void JNICALL Java_jp_dalvelia_utaware1sp_MyView_SetTouch( JNIEnv* env, jobject self, jint id, jint x, jint y, jint pressed )
{
    Line line;
    start( &line, "SetTouch" );
    addInt( &line, id );
    addInt( &line, x );
    addInt( &line, y );
    addInt( &line, pressed );
    finish( env, &line );
}

// MyThread です。
JNIEXPORT void JNICALL Java_jp_dalvelia_utaware1sp_MyThread_Run( JNIEnv* env, jobject self, jobject objSurface, jstring filesPath, jstring external, jobject objAssetManager, jstring obb0_path, jstring obb1_path, jint processors )
{
    Line line;
    start( &line, "Run" );
    addObject( &line, objSurface );
    addString( env, &line, filesPath );
    addString( env, &line, external );
    addObject( &line, objAssetManager );
    addString( env, &line, obb0_path );
    addString( env, &line, obb1_path );
    addInt( &line, processors );
    finish( env, &line );
}

// MyChoreographer です。
JNIEXPORT void JNICALL Java_jp_dalvelia_utaware1sp_MyChoreographer_VSynch( JNIEnv* env, jobject self, jintArray deviceName, jint size )
{
    Line line;
    start( &line, "VSynch" );
    addInts( env, &line, deviceName );
    addInt( &line, size );
    finish( env, &line );
}

// MyMediaPlayer です。
JNIEXPORT void JNICALL Java_jp_dalvelia_utaware1sp_MyMediaPlayer_DecodeMediaPlayer( JNIEnv* env, jobject self )
{
    Line line;
    start( &line, "DecodeMediaPlayer" );
    finish( env, &line );
}

JNIEXPORT void JNICALL Java_jp_dalvelia_utaware1sp_MyMediaPlayer_EndMediaPlayer( JNIEnv* env, jobject self )
{
    Line line;
    start( &line, "EndMediaPlayer" );
    finish( env, &line );
}

JNIEXPORT void JNICALL Java_jp_dalvelia_utaware1sp_MyMediaPlayer_UpdateMediaPlayerMatrix( JNIEnv* env, jobject self, jfloatArray values )
{
    Line line;
    start( &line, "UpdateMediaPlayerMatrix" );
    addFloats( env, &line, values );
    finish( env, &line );
}

// MyRunnable です。
JNIEXPORT void JNICALL Java_jp_dalvelia_utaware1sp_MyRunnable_ThreadEntry( JNIEnv* env, jobject self, jlong arg )
{
    Line line;
    start( &line, "ThreadEntry" );
    addInt( &line, arg );
    finish( env, &line );
}
