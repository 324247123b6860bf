// Stand-in for ijkplayer's IjkMediaPlayer (not served here): a native player, so this keeps the data source and play state and decodes nothing (it has no frame or info to report).
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, END }

    private State state = State.IDLE;
    private String dataSource;
    private boolean looping, startWhenPrepared;
    private SurfaceHolder display;
    private OnInfoListener onInfoListener;

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
    }

    /** Only an idle player takes a data source. */
    public void setDataSource(String path) throws IOException {
        if (state != State.IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        dataSource = path;
        state = State.INITIALIZED;
    }

    /** Preparing ends later on the main thread; a start() asked for meanwhile begins then. */
    public void prepareAsync() {
        if (state != State.INITIALIZED && state != State.STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = State.PREPARING;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (state == State.PREPARING) {
                    state = startWhenPrepared ? State.STARTED : State.PREPARED;
                }
            }
        });
    }

    public void start() {
        if (state == State.PREPARING) {
            startWhenPrepared = true;
        } else if (state == State.PREPARED || state == State.STARTED) {
            state = State.STARTED;
        }
    }

    public void stop() {
        if (state != State.IDLE && state != State.END) {
            state = State.STOPPED;
        }
        startWhenPrepared = false;
    }

    /** A playing player holds its place; one still preparing won't start when ready. */
    public void pause() {
        if (state == State.STARTED) {
            state = State.PREPARED;
        }
        startWhenPrepared = false;
    }

    /** Frees the player for good: later starts and pauses do nothing, a new source or prepare throws. */
    public void release() {
        state = State.END;
        dataSource = null;
        display = null;
        startWhenPrepared = false;
    }
}
